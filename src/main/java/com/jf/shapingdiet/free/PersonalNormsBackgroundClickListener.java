/*
 * Gives the dialog of a clicked nested preference screen a light background. It returns false so
 * the default click handling still opens the screen.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;
import android.preference.PreferenceScreen;

final class PersonalNormsBackgroundClickListener implements Preference.OnPreferenceClickListener {
	private PersonalNorms owner;
	
	PersonalNormsBackgroundClickListener(PersonalNorms owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		PreferenceScreen clickedScreen = (PreferenceScreen) preference;
		clickedScreen.getDialog().getWindow().setBackgroundDrawableResource(
				android.R.drawable.screen_background_light);
		return false;
	}
}
