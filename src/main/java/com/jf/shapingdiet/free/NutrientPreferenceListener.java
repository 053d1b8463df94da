/*
 * Writes an edited nutrient value into NewFood's food object and then refreshes its save state.
 * Each preference must be a MealNumberPreference whose listener value names the field to set, from
 * proteins through weight.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;

import com.jf.shapingdiet.free.views.MealNumberPreference;

final class NutrientPreferenceListener implements Preference.OnPreferenceChangeListener {
	private NewFood owner;
	
	NutrientPreferenceListener(NewFood owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newObject) {
		preference.setSummary(newObject.toString());
		
		// The text is parsed as a float, so "12.5" becomes 12.5f; text that is not a number throws
		// here, after the summary has already been set.
		float newValue = Float.parseFloat(newObject.toString());
		
		switch(((MealNumberPreference)preference).getListener()) {
			case PROTEIN:
				owner.food.setProteins(newValue);
				break;
				
			case FAT:
				owner.food.setFats(newValue);
				break;
				
			case MONOSACCHAR:
				owner.food.setMonosacchars(newValue);
				break;
				
			case STARCH:
				owner.food.setStarch(newValue);
				break;
				
			case IRON:
				owner.food.setIron(newValue);
				break;
				
			case VITC:
				owner.food.setVitaminC(newValue);
				break;
				
			case ENERGY:
				owner.food.setEnergy(newValue);
				break;
				
			case WEIGHT:
				owner.food.setWeight(newValue);
				break;
		}
		
		owner.updateSaveState();
		return true;
	}
}
