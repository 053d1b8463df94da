/*
 * Moves diary entries from the picked time to the same day at the hour and minute chosen in the
 * time dialog, then requeries the diary list.
 */
package com.jf.shapingdiet.free;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.LogUtil;

import java.util.Date;

final class DiaryTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private FoodDiary diary;

	DiaryTimeSetListener(FoodDiary foodDiary) {
		diary = foodDiary;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date date = new Date(diary.pickedTime);
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		date.setSeconds(0);
		
		// Seconds and milliseconds are cleared, so 12:34:56.789 changed to 18:05 becomes
		// 18:05:00.000.
		ShapingDietDatabase.updateDiaryTime(diary.pickedTime, 
				(date.getTime() / 1000) * 1000);

		LogUtil.info("onTimeSet requery");
		this.diary.diaryAdapter.getCursor().requery();
	}
}
