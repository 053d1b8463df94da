/*
 * On a long press in the food diary, shows a dialog of four help topics whose choice is handled by
 * NormsHelpTopicListener.
 */
package com.jf.shapingdiet.free;

import android.app.AlertDialog;
import android.view.View;

final class DiaryHelpLongClickListener implements View.OnLongClickListener {
	final FoodDiary diary;
	
	DiaryHelpLongClickListener(FoodDiary foodDiary){
		diary = foodDiary;
	}
	
	@Override
	public final boolean onLongClick(View view) {
		final CharSequence[] items = {diary.getResources().getString(R.string.reductions),
									diary.getResources().getString(R.string.about_fats),
									diary.getResources().getString(R.string.about_monosacchar),
									diary.getResources().getString(R.string.about_proteins)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(diary);
		
		builder.setTitle(R.string.help);
		builder.setItems(items, new NormsHelpTopicListener(this, items));
		
		builder.show();
		
		// Returning false leaves the long press unconsumed, so the view's other long-click
		// handling still runs.
		return false;
	}
}
