/*
 * Adds the amount picked in a number picker to the diary through MealList. With no pending intent,
 * or a false "close" extra, it uses the stored id and position. Otherwise it adds the intent's _id
 * at position -1, returns that intent as RESULT_OK and closes the list.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;

import com.jf.shapingdiet.free.numberpicker.NumberPickerCallback;

final class MealNumberPickerListener implements NumberPickerCallback{
	private MealList activity;
	
	MealNumberPickerListener(MealList activity) {
		this.activity = activity;
	}
	
	@Override
	public void onValueSelected(Number number) {
		if (activity.pendingIntent == null || activity.pendingIntent.getExtras().getBoolean("close") == false) {
			activity.addToDiary(activity.addToDiaryId, activity.addToDiaryPosition, number.intValue());
		} else {
			activity.addToDiary(activity.pendingIntent.getExtras().getLong("_id"), -1, number.intValue());
			activity.setResult(Activity.RESULT_OK, activity.pendingIntent);
			activity.finish();
		}
	}

}
