/*
 * Takes a newly entered dish name: shows it as the preference summary, stores it in
 * NewDish.dishName and calls updateSaveState.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;

final class DishNameChangeListener implements Preference.OnPreferenceChangeListener {
	private NewDish dish;
	DishNameChangeListener(NewDish d){
		dish = d;
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object arg1) {
		pref.setSummary(arg1.toString());
		dish.dishName = arg1.toString();
		dish.updateSaveState();
		
		return true;
	}
}
