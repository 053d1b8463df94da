/*
 * Binds meal rows from one cursor with either a food layout and columns or a dish layout and
 * columns, picked once for FOOD or DISH mode and row by row in BOTH mode. In BOTH mode a row whose
 * _id is at least 10000 uses the food layout, any other the dish layout.
 */
package com.jf.shapingdiet.free;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.jf.shapingdiet.free.database.EntryKind;

public final class MealCursorAdapter extends SimpleCursorAdapter {
	private MealList mealList;
	private EntryKind displayMode;
	
	private Context context;
	/**
	 * Index 0 is the food layout, index 1 the dish layout; DISH and BOTH modes need both.
	 */
	private int[] viewIds;
	private Cursor cursor;
	private String[] columns;
	private int[] columnIds;
	private String[] dishColumns;
	private int[] dishColumnIds;
	
	public MealCursorAdapter(MealList l, Context context, int [] layoutResources, 
										Cursor cursor, String [] columns, int[] to,
										String[] dishColumns, int[] dishTo, EntryKind displayMode) {
		// The superclass starts with the food layout and columns, which BOTH mode keeps until
		// getView switches per row.
		super(context, layoutResources[0], cursor, columns, to);
		mealList = l;
		this.displayMode = displayMode;
		
		this.context = context;
		this.cursor = cursor;
		this.columns = columns;
		this.columnIds = to;
		
		this.dishColumns = dishColumns;
		this.dishColumnIds = dishTo;
		
		viewIds = layoutResources;
		if(this.displayMode == EntryKind.FOOD){
			this.setViewResource(viewIds[0]);
			super.changeCursorAndColumns(cursor, this.columns, this.columnIds);
		} else if(this.displayMode == EntryKind.DISH){
			this.setViewResource(viewIds[1]);
			super.changeCursorAndColumns(cursor, this.dishColumns, this.dishColumnIds);
		}				
		
		this.setViewBinder(new FloatFormatBinder(this));
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		if(this.displayMode == EntryKind.BOTH){
			// ids from 10000 up use the food layout, the rest the dish layout
			if(cursor.getLong(cursor.getColumnIndexOrThrow("_id")) 
											>= 10000L){
				this.setViewResource(viewIds[0]);
			} else{
				this.setViewResource(viewIds[1]);
			}
		}
		return super.newView(context, cursor, parent);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View view = null;
		// Each call creates and binds a fresh view and ignores convertView, since a recycled view
		// may have the other layout; the adapter's own cursor is moved to the position first.
		if(this.displayMode == EntryKind.BOTH){
			if (!this.cursor.moveToPosition(position)) {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
			
			if(this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id")) 
										>= 10000L){
				this.setViewResource(this.viewIds[0]);
				// Switching columns with the layout keeps the food or dish column mapping matched
				// to the views being bound.
				super.changeCursorAndColumns(cursor, this.columns, this.columnIds);
			} else{
				this.setViewResource(this.viewIds[1]);
				super.changeCursorAndColumns(cursor, this.dishColumns, this.dishColumnIds);
			}
			
			view = this.newView(this.context, this.cursor, parent);
			this.bindView(view, this.context, this.cursor);
		} else{
			view = super.getView(position, convertView, parent);
		}

		return view;
	}
}
