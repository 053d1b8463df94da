/*
 * Opens the screen for picking food to add to the diary at a given time, chosen by the label of
 * the clicked dialog item. Each route passes the flag add and the entry time on.
 */
package com.jf.shapingdiet.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class AddMenuClickListener implements
		DialogInterface.OnClickListener {

	private FoodDiary diary;
	private CharSequence[] items;
	private long time;

	AddMenuClickListener(FoodDiary diary,
			CharSequence[] items, long time) {
		this.diary = diary;
		this.items = items;
		this.time = time;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// Labels are matched by text, not by position, so the order of items does not matter; a
		// label matching none of the three does nothing.
		if (this.items[item].equals(diary.getResources()
				.getString(R.string.list))) {
			Intent intent = new Intent(diary, TablesList.class);
			intent.putExtra("add", true);
			intent.putExtra("Time", time);
			diary.startActivityForResult(intent, 0);
		} else if (this.items[item].equals(diary.getResources()
				.getString(R.string.find))) {
			Bundle searchData = new Bundle();
			searchData.putBoolean("add", true);
			searchData.putLong("Time", time);
			diary.startSearch(null, false, searchData, false);
		} else if (this.items[item].equals(diary.getResources()
				.getString(R.string.last))) {
			Intent intent = new Intent(diary, MealList.class);
			intent.putExtra("add", true);
			intent.putExtra("Time", time);
			intent.putExtra("Table", "Last");
			intent.putExtra("CategoryName",
					this.items[item]);

			diary.startActivityForResult(intent, 0);
		}
	}
}
