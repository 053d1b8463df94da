/*
 * Formats cursor values for MealCursorAdapter rows, Energy as a whole number and every other bound
 * column with one decimal.
 */
package com.jf.shapingdiet.free;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public final class FloatFormatBinder implements SimpleCursorAdapter.ViewBinder {
	@SuppressWarnings("unused")
	private MealCursorAdapter adapter;
	
	public FloatFormatBinder(MealCursorAdapter a) {
		super();
		adapter = a; 
	}
	
	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		try{
			String formated;

			if(cursor.getColumnName(columnIndex).equals("Energy")){
				formated = String.format("%.0f",
									Float.parseFloat(cursor.getString(columnIndex)));
			} else{
				formated = String.format("%.1f", 
									Float.parseFloat(cursor.getString(columnIndex)));
			}
			((TextView) view).setText(formated);
		} catch(Exception e){
			// On any failure, such as a non-numeric value or a view that is not a TextView,
			// returning false lets SimpleCursorAdapter bind the cell its default way.
			return false;
		}
		return true;
	}
}
