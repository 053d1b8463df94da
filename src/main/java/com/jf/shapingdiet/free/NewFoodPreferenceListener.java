/*
 * Copies the entered name into the new food, shows it as the summary, and calls updateSaveState so
 * NewFood can refresh its save state.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;

final class NewFoodPreferenceListener implements Preference.OnPreferenceChangeListener {
	private NewFood owner;
	
	NewFoodPreferenceListener(NewFood owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary(newValue.toString());
		owner.food.setName(newValue.toString());
		owner.updateSaveState();
		return true;
	}

}
