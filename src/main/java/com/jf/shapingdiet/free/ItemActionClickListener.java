/*
 * Deletes diary entries for a long-pressed row, by an action code fixed at construction, then
 * requeries the diary list.
 */
package com.jf.shapingdiet.free;

import android.content.DialogInterface;
import android.database.Cursor;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.LogUtil;

final class ItemActionClickListener implements DialogInterface.OnClickListener {
	private DiaryItemLongClickListener adapter;
	private Cursor cursor;
	private Integer action;

	ItemActionClickListener(DiaryItemLongClickListener adapter, Cursor cursor, Integer action) {
		this.adapter = adapter;
		this.cursor = cursor;
		this.action = action;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int position) {
		// The cursor's current row, read at click time, must still be the long-pressed one; the
		// clicked position is not used.
		String idString = cursor.getString(cursor
				.getColumnIndexOrThrow("_id"));
		
		long time = cursor.getLong(cursor
				.getColumnIndexOrThrow("Time"));
		
		// Action 2 deletes the one entry with this id and time, action 1 every entry at that time;
		// any other code only requeries.
		if (action == 2) {
			ShapingDietDatabase.deleteDiaryEntry(time, idString);
		} else if (action == 1) {
			ShapingDietDatabase.deleteDiaryEntriesAtTime(time);
		}

		LogUtil.info("onItemLongClick requery");
		adapter.diary.diaryAdapter.getCursor().requery();
	}
}
