/*
 * On a long press on the food details screen, shows a help dialog with four topic labels and hands
 * the chosen one to FoodInfoHelpTopicListener. It returns false, so the press is reported as not
 * consumed.
 */
package com.jf.shapingdiet.free;

import android.app.AlertDialog;
import android.view.View;

final class FoodInfoHelpLongClickListener implements View.OnLongClickListener {
	final FoodInfo owner;
	
	FoodInfoHelpLongClickListener(FoodInfo owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onLongClick(View view) {
		CharSequence[] menuItems = new CharSequence[]{
				owner.getResources().getString(R.string.reductions),
				owner.getResources().getString(R.string.about_fats),
				owner.getResources().getString(R.string.about_monosacchar),
				owner.getResources().getString(R.string.about_proteins)};
			
		AlertDialog.Builder builder = new AlertDialog.Builder(owner);
		builder.setTitle(R.string.help);
		builder.setItems(menuItems, new FoodInfoHelpTopicListener(this, menuItems));
		builder.show();
		return false;
	}
}
