/*
 * Passes the row id of a tapped meal list entry to MealList.openItem; the position and view are
 * not used.
 */
package com.jf.shapingdiet.free;

import android.view.View;
import android.widget.AdapterView;

final class MealListItemClickListener implements AdapterView.OnItemClickListener{
	private MealList list;
	
	MealListItemClickListener(MealList list) {
		this.list = list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		list.openItem(id);
	}
}
