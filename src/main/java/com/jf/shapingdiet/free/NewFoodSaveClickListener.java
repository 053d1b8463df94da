/*
 * Returns the new food to the calling screen: its bundle becomes the result intent's extras with
 * RESULT_OK, the screen finishes, and the click is always consumed.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

final class NewFoodSaveClickListener implements Preference.OnPreferenceClickListener {
	private NewFood owner;
	
	NewFoodSaveClickListener(NewFood owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent i = new Intent();
		i.putExtras(owner.food.toBundle());
		owner.setResult(Activity.RESULT_OK, i);
		owner.finish();
		return true;
	}

}
