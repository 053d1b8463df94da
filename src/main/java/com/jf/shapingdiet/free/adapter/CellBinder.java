package com.jf.shapingdiet.free.adapter;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Binds one cursor column to a view of a tree row; false leaves the binding to the adapter.
 */
public interface CellBinder extends SimpleCursorTreeAdapter.ViewBinder {
	boolean setViewValue(View view, Cursor cursor, int columnIndex);
}
