/*
 * On a long press in the dish info screen, shows a dialog of four help topics whose choice is
 * handled by DiaryHelpTopicListener.
 */
package com.jf.shapingdiet.free;

import android.app.AlertDialog;
import android.view.View;

final class DishInfoHelpListener implements View.OnLongClickListener {
	final DishInfo dish;
	
	DishInfoHelpListener(DishInfo d){
		dish = d; 
	}
	
	@Override
	public final boolean onLongClick(View view) {
		final CharSequence[] items = {dish.getResources().getString(R.string.reductions),
									dish.getResources().getString(R.string.about_fats),
									dish.getResources().getString(R.string.about_monosacchar),
									dish.getResources().getString(R.string.about_proteins)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dish);
		
		builder.setTitle(R.string.help);
		builder.setItems(items, new DiaryHelpTopicListener(this, items));
		
		builder.show();
		
		// Returning false leaves the long press unconsumed for the view's other long-click
		// handling.
		return false;
	}
}
