/*
 * Serves files from the app's database directory as read-only descriptors, addressed by the URI
 * path. getType maps a URI to a MIME type by file extension. openFile resolves the path under the
 * database directory, requires the file to exist, and requires its canonical path to stay within
 * that directory. Every query, insert, update and delete call throws.
 */
package com.jf.shapingdiet.free.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Provide database files in read only mode
 */
public class DatabaseProvider extends ContentProvider {
    /**
     * Maps a file extension, including its leading dot, to the MIME type that getType reports.
     */
    private static final HashMap mimeTypes;
    static {
        mimeTypes = new HashMap();
        mimeTypes.put(".db", "application/db");
    }
    private static Uri authorityUri = Uri
            .parse("content://com.jf.shapingdiet.free.DatabaseProvider/");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The extension is matched against the end of the whole URI string. For example,
        // ".../diary.db" gives "application/db", and a URI with no listed extension gives null.
        String url = uri.toString();
        Iterator mimeExtSet = mimeTypes.keySet().iterator();
        String mimeType = null;
        while (mimeExtSet.hasNext()) {
            String ext = (String) mimeExtSet.next();
            if (url.endsWith(ext)) {
                mimeType = (String) mimeTypes.get(ext);
                break;
            }
        }
        return mimeType;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // The new instance is not stored. This statement runs only for the constructor's effects,
        // before the static path lookup below.
        new ShapingDietDatabase(getContext());

        String databasePath = String.valueOf(ShapingDietDatabase.getDatabasePath(getContext()));
        File imageFile = new File(databasePath + uri.getPath());
        if (!imageFile.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        // only files inside the database directory may be opened
        boolean inside;
        try {
            String directory = new File(databasePath).getCanonicalPath();
            String target = imageFile.getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links before the comparison. Appending the
            // separator stops a sibling directory such as "databases2" from passing as inside
            // "databases".
            inside = target.equals(directory) || target.startsWith(directory + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside and refused.
            inside = false;
        }
        if (!inside) {
            throw new FileNotFoundException(uri.getPath());
        }
        // The descriptor is read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(imageFile,
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Not supported
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new RuntimeException("Operation not supported");
    }

    /**
     * Not supported
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("Operation not supported");
    }

    /**
     * Not supported
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        throw new RuntimeException("Operation not supported");
    }

    /**
     * Not supported
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        throw new RuntimeException("Operation not supported");
    }
}
