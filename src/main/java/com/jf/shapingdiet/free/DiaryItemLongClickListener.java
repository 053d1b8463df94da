/*
 * On a long press in the diary list, offers a one-item action dialog for the pressed row, whose
 * cursor is taken from the adapter at that position. The view tag separates group rows (1) from
 * single entries. ItemActionClickListener receives the row cursor and that type to act on the
 * choice. Rows whose _id is -1 get no dialog.
 */
package com.jf.shapingdiet.free;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class DiaryItemLongClickListener implements AdapterView.OnItemLongClickListener {
	FoodDiary diary;
	
	DiaryItemLongClickListener(FoodDiary diary) {
		this.diary = diary;
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View v,
			final int position, final long id) {
		
		// The view must carry an Integer tag, since comparing a null tag with 1 throws on
		// unboxing.
		final Integer type = (Integer) v.getTag();
		
		final Cursor curMeal = (Cursor) parent.getItemAtPosition(position);
		final long itemId = curMeal.getLong(curMeal.getColumnIndexOrThrow("_id"));
		
		if(itemId != -1) {
			
			CharSequence[] menuItems;
			
			// Group rows offer deleting the whole group, other rows a single entry
			if(type == 1) {
				menuItems = new CharSequence[] { diary.getResources().getString(R.string.delete_group_from_diary) };
			}
			else {
				menuItems = new CharSequence[] { diary.getResources().getString(R.string.delete_from_diary) };
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(diary);
			builder.setTitle(R.string.select_action);
			builder.setItems(menuItems, new ItemActionClickListener(this, curMeal, type));
			builder.show();
		}
		
		// Returns true even when no dialog is shown, so the long press is always consumed.
		return true;
	}
}
