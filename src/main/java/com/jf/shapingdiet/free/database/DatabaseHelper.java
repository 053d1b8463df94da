/*
 * Opens and maintains the app's SQLite database file, which ships prebuilt as an asset.
 * ensureDatabase first opens an existing file and adds the diary, training and menstruation
 * tables, the DiaryView view and two id-following triggers. If no file opens, it lets the helper
 * create one and then copies the asset over it. The helper declares schema version 4, so opening
 * an older file runs onUpgrade, which backs up first and then applies each version step in order.
 */
package com.jf.shapingdiet.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.backup.Cancellable;
import com.jf.shapingdiet.free.model.LogUtil;
import com.jf.shapingdiet.free.model.Messages;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.acra.ErrorReporter;

final class DatabaseHelper extends SQLiteOpenHelper {

	private ShapingDietDatabase dataStore;
	private final Context context;
	/**
	 * Its createBackup runs before every schema upgrade.
	 */
	private ShapingDietDatabase backupManager;

	DatabaseHelper(ShapingDietDatabase dataStore, Context context, ShapingDietDatabase bakupManager) {
		// Declares schema version 4; on open the framework calls onCreate for a stored version of
		// 0 and onUpgrade for any version below 4.
		super(context, ShapingDietDatabase.getDatabaseName(), null, 4);
		this.dataStore = dataStore;
		this.context = context;
		this.backupManager = bakupManager;
	}

	/**
	 * Left empty: ensureDatabase follows the open that triggers this with the asset copy.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.info("DbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion);
		Cursor c;
		ContentValues vals;
		try {
			// A failed backup is logged and reported but does not stop the upgrade.
			this.backupManager.createBackup((Cancellable) null);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.getInstance().a(e);
			LogUtil.error("backup");
		}
		// The version blocks are cumulative: from 1 all three run, from 2 the last two, from 3
		// only the view rebuild.
		try {
			// Version 1 kept the black list in its own table.
			if (oldVersion == 1) {
				db.execSQL("ALTER TABLE Food ADD Black NUMERIC;");
				db.execSQL("ALTER TABLE Dishes ADD Black NUMERIC;");
				ShapingDietDatabase.restoreBlackList(db);
				db.execSQL("DROP TABLE IF EXISTS Black");
			}
			
			if (oldVersion < 3) {
				// names are stored in lower case from version 3 on
				c = db.query("Food", new String[] { "_id", "Name" }, null, null, null, null, null);
				// Each row is rewritten by its _id; a null Name, or a null Structure in Dishes,
				// makes toLowerCase throw, which lands in the catch below and aborts the upgrade.
				if (c.moveToFirst()) do {
					vals = new ContentValues();
					vals.put("Name", c.getString(c.getColumnIndex("Name")).toLowerCase());
					String _id = c.getString(c.getColumnIndex("_id"));
					db.update("Food", vals, "_id = " + _id, null);
				} while (c.moveToNext());
				c.close();
	
				c = db.query("Dishes", new String[] { "_id", "Name", "Structure" }, null, null, null, null, null);
				if (c.moveToFirst()) do {
					vals = new ContentValues();
					vals.put("Name", c.getString(c.getColumnIndex("Name")).toLowerCase());
					vals.put("Structure", c.getString(c.getColumnIndex("Structure")).toLowerCase());
				    String _id = c.getString(c.getColumnIndex("_id"));
	                db.update("Dishes", vals, "_id = " + _id, null);
				} while (c.moveToNext());
                c.close();
				// These deletes must run after the lowercasing, because SQLite's LIKE folds case
				// only for ASCII letters, so these non-ASCII patterns match only lowercased names.
				// Each row is matched by both _id and name, so a row whose name differs is kept.
				db.delete("Food", "_id = 89010 and + Name LIKE 'воздушная кукуруза'", null);
                db.delete("Food", "_id = 72580 and + Name LIKE 'компот из слив'", null);	
                db.delete("Food", "_id = 70310 and + Name LIKE 'персики'", null);
                db.delete("Food", "_id = 70300 and + Name LIKE 'груша'", null);
                db.delete("Food", "_id = 70290 and + Name LIKE 'вишня'", null);

                // Each rename targets one _id together with its current name, so nothing changes
                // when either differs; several of these rows shared a name before this step.
                vals = new ContentValues();
                vals.put("Name", "зеленый горошек (конс.)");
                db.update("Food", vals, "_id = 62500 and + Name LIKE 'зеленый горошек'", null);

                vals = new ContentValues();
                vals.put("Name", "зеленый горошек свежий");
                db.update("Food", vals, "_id = 65010 and + Name LIKE 'зеленый горошек'", null);

	            vals = new ContentValues();
	            vals.put("Name", "язык говяжий (конс.)");
	            db.update("Food", vals, "_id = 32170 and + Name LIKE 'язык говяжий'", null);
	            
	            vals = new ContentValues();
	            vals.put("Name", "мясной хлеб ветчинный");
	            db.update("Food", vals, "_id = 30900 and + Name LIKE 'мясной хлеб'", null);
	            
	            vals = new ContentValues();
	            vals.put("Name", "мясной хлеб говяжий");
	            db.update("Food", vals, "_id = 30910 and + Name LIKE 'мясной хлеб'", null);

	            vals = new ContentValues();
	            vals.put("Name", "мясной хлеб отдельный");
	            db.update("Food", vals, "_id = 30920 and + Name LIKE 'мясной хлеб'", null);
	            
	            vals = new ContentValues();
	            vals.put("Name", "кукуруза (конс.)");
	            db.update("Food", vals, "_id = 67550 and + Name LIKE 'кукурузные зерна'", null);
			}
			
			// The old view is dropped first because CREATE VIEW IF NOT EXISTS would leave an
			// existing definition untouched.
			if (oldVersion < 4) {
					db.execSQL("DROP VIEW IF EXISTS DiaryView");
					// Per-100 values are scaled by diary weight: Energy 200 at Weight 150 gives
					// 200*150/100 = 300. When both columns hold integers SQLite divides as
					// integers, so Fats 3 at Weight 50 gives 1. UNION joins food and dish rows and
					// drops exact duplicates.
					db.execSQL("CREATE VIEW  IF NOT EXISTS DiaryView AS " + "SELECT Food._id AS _id, Diary._id," + " Time, Name, Fats*Diary.Weight/100 AS Fats," + " Proteins*Diary.Weight/100 AS Proteins," + " monosacchar*Diary.Weight/100 AS monosacchar," + " starch*Diary.Weight/100 AS starch," + " Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight" + " FROM Diary, Food where Diary.Code = Food._id" + " UNION "
							+ "SELECT Dishes._id AS _id, Diary._id," + " Time, Name, Fats*Diary.Weight/100 AS Fats," + " Proteins*Diary.Weight/100 AS Proteins," + " monosacchar*Diary.Weight/100 AS monosacchar," + " starch*Diary.Weight/100 AS starch," + " Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight" + " FROM Diary, Dishes where Diary.Code = Dishes._id;");
			}	
			db.setVersion(newVersion);		
		} catch (Exception e) {
			db.setVersion(oldVersion);
			e.printStackTrace();
			ErrorReporter.getInstance().a(e);
			Messages.showError(context, e.getMessage());
			// Thrown on, so the framework rolls the whole upgrade back and the next open tries again
			throw e;
		}
	}

	@Override
	public final synchronized void close() {
		// Closes the handle held by ShapingDietDatabase before the helper's own, skipping it when
		// absent or already closed.
		if ((ShapingDietDatabase.getDatabase() != null) && (ShapingDietDatabase.getDatabase().isOpen())) {
			ShapingDietDatabase.getDatabase().close();
		}
		super.close();
	}

	/**
	 * Any open or copy failure becomes an Error with a localized prefix instead of a checked
	 * exception.
	 */
	public final void ensureDatabase() {
		if (openOrCreateSchema()) {
			return;
		}
		try {
			// The helper opens or creates the file here, running onCreate or onUpgrade as the
			// stored version requires, before the asset copy.
			getReadableDatabase();
		} catch (Exception e) {
			throw new Error(context.getString(R.string.error_open_db) + e.getMessage());
		}
		try {
			copyFromAssets();
		} catch (IOException e) {
			throw new Error(context.getString(R.string.error_copy_db) + e.getMessage());
		}
	}

	private boolean openOrCreateSchema() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(ShapingDietDatabase.getDatabasePath(context) + ShapingDietDatabase.getDatabaseName(), null, 0);
			// A version of 0 would make the helper call the empty onCreate; setting 1 makes its
			// next open run onUpgrade from 1.
			if (db.getVersion() == 0) {
				db.setVersion(1);
			}
			// Every statement uses IF NOT EXISTS, so repeating this at each start leaves existing
			// tables, view and triggers as they are.
			db.execSQL("CREATE TABLE  IF NOT EXISTS Diary (Weight NUMERIC," + " _id INTEGER PRIMARY KEY, Time NUMERIC, Code NUMERIC);");
			db.execSQL("CREATE VIEW  IF NOT EXISTS DiaryView AS " + "SELECT Food._id AS _id, Diary._id," + " Time, Name, Fats*Diary.Weight/100 AS Fats," + " Proteins*Diary.Weight/100 AS Proteins," + " monosacchar*Diary.Weight/100 AS monosacchar," + " starch*Diary.Weight/100 AS starch," + " Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight" + " FROM Diary, Food where Diary.Code = Food._id" + " UNION "
					+ "SELECT Dishes._id AS _id, Diary._id," + " Time, Name, Fats*Diary.Weight/100 AS Fats," + " Proteins*Diary.Weight/100 AS Proteins," + " monosacchar*Diary.Weight/100 AS monosacchar," + " starch*Diary.Weight/100 AS starch," + " Energy*Diary.Weight/100 AS Energy, Diary.Weight AS Weight" + " FROM Diary, Dishes where Diary.Code = Dishes._id;");
			db.execSQL("CREATE TABLE IF NOT EXISTS Training (_id" + " INTEGER PRIMARY KEY, Time NUMERIC);");
			db.execSQL("CREATE TABLE IF NOT EXISTS Menstruation (Type NUMERIC," + " _id INTEGER PRIMARY KEY, Time NUMERIC);");
			// When a food or dish _id changes, these triggers move matching Code values in Last,
			// Favorite and Diary to the new id.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS foods_update AFTER UPDATE OF _id ON Food " + " BEGIN " + " UPDATE Last SET Code=NEW._id WHERE Code=OLD._id; " + " UPDATE Favorite SET Code=NEW._id WHERE Code=OLD._id; " + " UPDATE Diary SET Code=NEW._id WHERE Code=OLD._id; " + " END;");

			db.execSQL("CREATE TRIGGER IF NOT EXISTS dishes_update AFTER UPDATE OF _id ON Dishes " + " BEGIN " + " UPDATE Last SET Code=NEW._id WHERE Code=OLD._id; " + " UPDATE Favorite SET Code=NEW._id WHERE Code=OLD._id; " + " UPDATE Diary SET Code=NEW._id WHERE Code=OLD._id; " + " END;");
		} catch (SQLiteException e) {
			e.printStackTrace();
			LogUtil.error("database does't exist yet.");
		}
		if (db != null) {
			db.close();
		}
		// True whenever the open succeeded, even if a later schema statement failed and was
		// caught.
		return db == null ? false : true;
	}

	/**
	 * Writes the bundled asset over the database path in 1024-byte chunks; try-with-resources
	 * closes both streams even when a read or write throws.
	 */
	private void copyFromAssets() throws IOException {
		LogUtil.info("");
		String outFileName = ShapingDietDatabase.getDatabasePath(context) + ShapingDietDatabase.getDatabaseName();
		try (InputStream is = context.getAssets().open("db/ShapingDiet.db");
				OutputStream os = new FileOutputStream(outFileName)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
		}
	}
}
