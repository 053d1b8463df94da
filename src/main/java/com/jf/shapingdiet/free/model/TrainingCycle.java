/*
 * Answers and records whether a given day had training, and keeps the database in step with a
 * weekly schedule stored in preferences. Each construction first backfills scheduled days missed
 * since the last access, then records the current time as that access.
 */
package com.jf.shapingdiet.free.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;

import java.util.Calendar;

public final class TrainingCycle {
	
	private Context context;
	private ShapingDietDatabase database;
	private Calendar date;
	
	public TrainingCycle(Context context, Calendar date) {
		initialize(context, date);
	}
	
	/**
	 * Backfill runs only when the last access was before today's start, a last access exists (0
	 * means never), and the cycle is enabled; it covers the day after that access through now. The
	 * timestamp is written afterwards in every case.
	 */
	private void initialize(Context context, Calendar date) {
		if(context != null) this.context = context;
		this.database = new ShapingDietDatabase(context);
		// Cloned so later changes to the caller's Calendar do not move this day.
		this.date = (Calendar)date.clone();
		Calendar now = Calendar.getInstance();
		long baseDate = Messages.dayStart(now.getTimeInMillis());
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long lastAccessed = prefs.getLong("lastAccessTraining", 0);
		
		if(lastAccessed < baseDate && lastAccessed != 0 && isCycleEnabled()) {
			Calendar dayAfterLast = Calendar.getInstance();
			dayAfterLast.setTimeInMillis(lastAccessed);
			dayAfterLast.set(Calendar.DAY_OF_YEAR, dayAfterLast.get(Calendar.DAY_OF_YEAR)+1);
			
			Cursor days = getTrainingDays(dayAfterLast.getTimeInMillis(), now.getTimeInMillis());
			days.moveToFirst();
			
			if(days.getCount() > 0) {
				do {
					long day = days.getLong(days.getColumnIndexOrThrow("Time"));
					database.saveTrainingDay(day);
				} while(days.moveToNext());
			}
			
			days.close();
		}
		
		SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastAccessTraining", Calendar.getInstance().getTimeInMillis());
        editor.commit();
	}
	 
	public void markTrained() {
		database.saveTrainingDay(date.getTimeInMillis());
	}
	
	public void clearDay() {
		ShapingDietDatabase.deleteTrainingDay(date.getTimeInMillis());
	}

	public boolean isTrained() {
		return ShapingDietDatabase.hasTrainingOnDay(date.getTimeInMillis());
	}

	public boolean isCycleEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		return prefs.getBoolean("checkbox_training_cycle", false);
	}

	public Cursor getTrainingDays(long startDate, long endDate) {
		String[] fields = { "Time" };
		MatrixCursor result = new MatrixCursor(fields);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String daysPreference = prefs.getString("check_training_cycle", "");
		if(daysPreference.equals("")) return result;
		
		// The preference holds DAY_OF_WEEK numbers joined by 8, which no day number (1 to 7) uses;
		// for example 284 selects Mondays and Wednesdays.
		String[] days = daysPreference.split("8");
		Calendar period = Calendar.getInstance();
		period.setTimeInMillis(Messages.dayStart(startDate));
		Calendar periodEnd = Calendar.getInstance();
		periodEnd.setTimeInMillis(Messages.dayEnd(endDate));
		
		// The loop runs while period is not after periodEnd, and the lenient Calendar carries the
		// DAY_OF_YEAR increment over a year end.
		while(period.compareTo(periodEnd) != 1) {
			for(int i=0; i<days.length; i++)
				if(period.get(Calendar.DAY_OF_WEEK) == Integer.parseInt(days[i])) {
					result.addRow(new Object[]{ period.getTimeInMillis() });
					break;
				}

			period.set(Calendar.DAY_OF_YEAR, period.get(Calendar.DAY_OF_YEAR)+1);
		}
		
		return result;
	}
	
}
