/*
 * Formats the food diary's cells: Time as hours and minutes, Energy as a whole number and other
 * numeric columns with one decimal. The row whose _id is -1 holds the totals; its nutrient cells
 * are handed to FoodDiary.highlightTotal with the daily target from DietSettings. The return value
 * tells whether this binder set the cell's text.
 */
package com.jf.shapingdiet.free;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.jf.shapingdiet.free.adapter.CellBinder;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.views.MultiStyleTextView;

import java.util.Calendar;

public final class DiaryViewBinder implements CellBinder {

	private FoodDiary diary;
	
	public DiaryViewBinder(FoodDiary foodDiary) {
		diary = foodDiary; 
	}
	
	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if(cursor.getColumnName(columnIndex).equals("Time")){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(cursor.getLong(columnIndex));
			// A time of 7:05 shows as "07:05".
			String formatedDate = String.format("%02d:%02d",
										cal.getTime().getHours(), cal.getTime().getMinutes());
			((TextView) view).setText(formatedDate);

			return true;
		} else{
			try{
				boolean formated = false;
				
				// Weight is left unformatted, so formated stays false for it.
				if(!cursor.getColumnName(columnIndex).equals("Weight")){
					String formatedValue;
					if(cursor.getColumnName(columnIndex).equals("Energy")){
						// Values are read as strings and parsed, so "123.456" shows as "123" for
						// Energy and "123.5" otherwise.
						formatedValue = String.format("%.0f",
											Float.parseFloat(cursor.getString(columnIndex)));
					} else{
						formatedValue = String.format("%.1f", 
											Float.parseFloat(cursor.getString(columnIndex)));
					}
					((TextView) view).setText(formatedValue);
					formated = true;
				}
				
				// the row with id -1 holds the totals
				if(cursor.getLong(cursor.getColumnIndexOrThrow("_id")) == -1){
					// Each total is passed with its target, a per-column constant (50 for energy,
					// 0.5 for the rest) and the column's format.
					NutrientValues diet = DietSettings.getInstance(diary.getApplicationContext()).
																				getAtOnceIntake();
					if(cursor.getColumnName(columnIndex).equals("Energy")){
						diary.highlightTotal(diet.getEnergy(), 
									cursor.getFloat(columnIndex),
									50.0F,
									(MultiStyleTextView) view, "%.0f");
					} else if(cursor.getColumnName(columnIndex).equals("Proteins")){
						diary.highlightTotal(diet.getProteins(), 
											cursor.getFloat(columnIndex),
											0.5F,
											(MultiStyleTextView) view, "%.1f");
					} else if(cursor.getColumnName(columnIndex).equals("Fats")){
						diary.highlightTotal(diet.getFats(), 
									cursor.getFloat(columnIndex),
									0.5F,
									(MultiStyleTextView) view, "%.1f");
					} else if(cursor.getColumnName(columnIndex).equals("monosacchar")){
						diary.highlightTotal(diet.getMonosacchars(), 
									cursor.getFloat(columnIndex),
									0.5F,
									(MultiStyleTextView) view, "%.1f");
					} else if(cursor.getColumnName(columnIndex).equals("starch")){
						diary.highlightTotal(diet.getStarch(), 
									cursor.getFloat(columnIndex),
									0.5F,
									(MultiStyleTextView) view, "%.1f");
					}
				} else{
					// Rows other than the totals take the background given by the view's own
					// getBackgroundDrawable.
					view.setBackgroundDrawable(((MultiStyleTextView) view).getBackgroundDrawable());
				}
				
				return formated; 
			} catch(Exception e){
				// A parse failure, a missing value or a view of the wrong type ends here and
				// reports the cell as not set.
				return false;
			}
		}
	}
}
