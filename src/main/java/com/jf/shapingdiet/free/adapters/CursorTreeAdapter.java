package com.jf.shapingdiet.free.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

/**
 * Tree adapter over a group cursor, binding the named columns to the view ids of the group and
 * child rows; subclasses supply each group's children cursor.
 */
public abstract class CursorTreeAdapter extends SimpleCursorTreeAdapter {
	public CursorTreeAdapter(Context context, Cursor cursor, int groupLayout, String[] groupFrom, int[] groupTo,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
	}
}
