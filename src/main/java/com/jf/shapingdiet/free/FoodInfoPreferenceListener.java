/*
 * Applies a new weight from a preference to FoodInfo: it stores the value, shows it with the unit
 * as the summary, and recomputes the nutrient values.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;

final class FoodInfoPreferenceListener implements Preference.OnPreferenceChangeListener {
	private FoodInfo owner;
	private String unit;
	
	FoodInfoPreferenceListener(FoodInfo owner, String unit) {
		this.owner = owner;
		this.unit = unit;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value must be a Number; fractions truncate, so 12.7 becomes 12.
		owner.weight = ((Number) newValue).intValue();
		preference.setSummary(owner.weight + unit);
		owner.updateNutrientValues(owner.weight);
		return true;
	}
	
}
