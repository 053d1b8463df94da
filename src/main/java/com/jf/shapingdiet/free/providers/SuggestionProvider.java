/*
 * Supplies search suggestions and record lookups on top of SearchRecentSuggestionsProvider's
 * stored recent queries. A UriMatcher routes each query. The records URI and empty search text go
 * to the recent-query store, a numeric records/# URI goes to a database lookup by id, and
 * non-empty search text goes to a lowercase database search. The database helper is created lazily
 * on the first query. Search text with no match yields null.
 */
package com.jf.shapingdiet.free.providers;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.LogUtil;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    private static Uri recordsUri = Uri.parse("content://com.jf.shapingdiet.SuggestionProvider/records");

    private static final int RECORDS = 0;
    private static final int RECORD_ID = 1;
    /**
     * Match codes for uriMatcher; the switch in query branches on these values.
     */
    private static final int SEARCH_SUGGESTION = 2;

    private ShapingDietDatabase database;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The "#" pattern matches one numeric path segment, and "*" matches any single segment, so
        // suggest queries with or without a trailing term both map to SEARCH_SUGGESTION.
        uriMatcher.addURI("com.jf.shapingdiet.SuggestionProvider",
                "records", RECORDS);
        uriMatcher.addURI("com.jf.shapingdiet.SuggestionProvider",
                "records/#", RECORD_ID);
        uriMatcher.addURI("com.jf.shapingdiet.SuggestionProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGESTION);
        uriMatcher.addURI("com.jf.shapingdiet.SuggestionProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                SEARCH_SUGGESTION);
    }

    public SuggestionProvider() {
        super();
        // Registers the same authority as the matcher's URIs; DATABASE_MODE_QUERIES makes the base
        // class store query text without a second line.
        setupSuggestions("com.jf.shapingdiet.SuggestionProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // init database
        if (database == null) {
            // Created at most once per provider instance; the later lookups use static
            // ShapingDietDatabase methods.
            database = new ShapingDietDatabase(this.getContext());
        }
        Cursor cursor = null;

        switch (uriMatcher.match(uri)) {
        case RECORDS:
            if (selectionArgs == null) {
                throw new IllegalArgumentException(
                "selectionArgs must be provided for the Uri: " + uri);
            }
            cursor = super.query(uri, projection, selection, selectionArgs,
                    sortOrder);
            break;
        case RECORD_ID:
            // For a URI ending in records/42, the last path segment is the id string "42".
            cursor = ShapingDietDatabase.queryNamesById(uri.getLastPathSegment());
            break;
        // handles the suggestions
        case SEARCH_SUGGESTION:
            if (selectionArgs == null) {
                throw new IllegalArgumentException(
                        "selectionArgs must be provided for the Uri: " + uri);
            }
            // Empty search text falls back to the stored recent queries. An empty selectionArgs
            // array would throw here, because index 0 is read without a length check.
            if (selectionArgs[0].equals("")) {
                cursor = super.query(uri, projection, selection, selectionArgs,
                        sortOrder);
            } else {
                String query = selectionArgs[0];
                LogUtil.info("getSuggestions " + query);
                // The search term is lowercased before the database search.
                Cursor a_cursor = ShapingDietDatabase.searchSuggestions(query
                        .toLowerCase());

                if (a_cursor != null) {
                    // An empty result is closed and null is returned, so the caller receives no
                    // cursor rather than an empty one.
                    if (a_cursor.moveToFirst()) {
                        cursor = a_cursor;
                    } else {
                        // means no results found
                        a_cursor.close();
                    }
                }
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        return cursor;
    }
}
