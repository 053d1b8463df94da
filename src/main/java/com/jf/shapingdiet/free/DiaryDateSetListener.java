/*
 * Moves the food diary to the date picked in the date dialog, updating its calendar, date button
 * and list cursor.
 */
package com.jf.shapingdiet.free;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.widget.DatePicker;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;

final class DiaryDateSetListener implements DatePickerDialog.OnDateSetListener {
	private FoodDiary diary;
	
	DiaryDateSetListener(FoodDiary f){
		diary = f;
	}
	
	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		this.diary.year = year;
		this.diary.month = monthOfYear;
		this.diary.day = dayOfMonth;
		
		// Only the date fields change; the calendar keeps its time of day, and the month stays
		// zero-based as the picker gives it.
		diary.calendar.set(diary.year, diary.month, diary.day);
		
		diary.selectDayButton.setText(diary.calendar.getTime().toLocaleString());

		Cursor res = ShapingDietDatabase.queryDiaryTotalsGroupedByDay(diary.calendar.getTimeInMillis());
		this.diary.startManagingCursor(res);
		// The old cursor leaves activity management before changeCursor closes it, so the activity
		// does not later touch a closed cursor.
		this.diary.stopManagingCursor(diary.diaryAdapter.getCursor());
		this.diary.diaryAdapter.changeCursor(res);
	}
}
