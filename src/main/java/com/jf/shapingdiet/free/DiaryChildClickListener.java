/*
 * Handles taps on entries of the diary's expandable list. A non-negative child id opens an edit
 * screen for that stored meal, passing the group cursor's Time and the weight looked up in the
 * diary. A negative id, when the target setting is 0, either flips the row's view switcher or asks
 * for personal norms if the one-time norm values are all unset. Any exception is shown to the user
 * and reported, and the click is consumed in every case.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ViewSwitcher;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.model.NutrientValues;

import org.acra.ErrorReporter;

final class DiaryChildClickListener implements ExpandableListView.OnChildClickListener {
	private FoodDiary diary;
	
	DiaryChildClickListener(FoodDiary diary) {
		this.diary = diary;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			DietSettings dSettings = DietSettings.getInstance(diary.getApplicationContext());
			
			if (id >= 0) {
				final Cursor cur = (Cursor) parent.getExpandableListAdapter().getGroup(groupPosition);
				
				final Cursor curMeal = ShapingDietDatabase.queryDiaryWeight(cur.getLong(cur.getColumnIndex("Time")), id);
				curMeal.moveToFirst();
				
				Intent i;
				// Ids below 10000 open dish details and larger ids open food details, so 9999 is
				// treated as a dish and 10000 as a food.
				if (id < 10000) {
					i = new Intent(diary, DishInfo.class);
				} else {
					i = new Intent(diary, FoodInfo.class);
				}
				
				i.putExtra("edit", true);
				i.putExtra("Weight", curMeal.getInt(curMeal.getColumnIndex("Weight")));
				i.putExtra("_id", id);
				i.putExtra("Time", cur.getLong(cur.getColumnIndex("Time")));
				diary.startActivityForResult(i, 0);
				// Only the weight cursor is closed here, once its value is in the intent; the
				// group cursor is left open.
				curMeal.close();
			} else if (dSettings.getTarget() == 0) {
				final NutrientValues values = dSettings.getAtOnceValues();
				if (!(values.getEnergy() > 0) && !(values.getFats() > 0) && !(values.getMonosacchars() > 0)
					&& !(values.getStarch() > 0) && !(values.getProteins() > 0))
					Messages.showMessage(diary.getApplicationContext(), R.string.input_personal_norms);
				else {
					((ViewSwitcher) v.findViewById(R.id.switcher)).showNext();
				}
			}
		}
		catch(Exception e) {
			Messages.showError(diary, e.getMessage());
			e.printStackTrace();
			ErrorReporter.b().a(e);
		}
		return true;
	}
}
