/*
 * Builds a dish from the NewDish ingredient preferences: sums each filled slot's nutrients and
 * weight, converts the sums to values per 100 g and returns them, with the name and an ingredient
 * list, as the activity result before finishing NewDish.
 */
package com.jf.shapingdiet.free;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.views.NumberEditPreference;

final class SaveDishClickListener implements Preference.OnPreferenceClickListener {
	private NewDish dish;
	
	SaveDishClickListener(NewDish d){
		dish = d;
	}
	
	@Override
	public boolean onPreferenceClick(Preference pref) {
		float proteins = 0.0F, fats = 0.0F, monosaccharidesum = 0.0F, starch = 0.0F, iron = 0.0F, 
				ascorbinacid = 0.0F, energy = 0.0F, weight = 0.0F;
		String structure = "";
		
		// Slots are read from "ingredient1" up to ingredientCount - 1; a slot whose food name is
		// empty is skipped.
		for(int i = 1; i < dish.ingredientCount; i++){
			NumberEditPreference ingredient = (NumberEditPreference) dish.findPreference("ingredient" + i);
			if(!ingredient.getFoodName().equals("")){
				NutrientValues foodVal = ingredient.getFood();
				
				proteins += foodVal.getProteins();
				fats += foodVal.getFats();
				monosaccharidesum += foodVal.getMonosacchars();
				starch += foodVal.getStarch();
				iron += foodVal.getIron();
				ascorbinacid += foodVal.getVitaminC();
				energy += foodVal.getEnergy();
				weight += foodVal.getWeight();
				
				// Each entry ends with "; ", except one from the last slot, which ends with ".". The
				// weight is written whole: a "." inside it would split the entry in DishInfo.
				structure += foodVal.getName() + " " + foodVal.getWeight().intValue() + ((i < (dish.ingredientCount - 1)) ? "г; " : "г.");
			}
		}
		
		// values per 100 g of the dish
		String prot = String.format("%.1f", proteins * 100 / weight).replace(",", ".");
		// String.format follows the default locale and may write a comma, so it is replaced before
		// parsing. With 12 g of protein in 300 g, 12 * 100 / 300 gives "4.0", or "4,0" in such a
		// locale, stored as 4.0.
		float proteinsHundred = Float.parseFloat(prot);
		String fat = String.format("%.1f", fats * 100 / weight).replace(",", ".");
		float fatsHundred = Float.parseFloat(fat);
		String monosugar = String.format("%.1f", monosaccharidesum * 100 / weight).replace(",", ".");
		float monosaccharidesumHundred = Float.parseFloat(monosugar);
		String starc = String.format("%.1f", starch * 100 / weight).replace(",", ".");
		float starchHundred = Float.parseFloat(starc);
		String ir = String.format("%.1f", iron * 100 / weight).replace(",", ".");
		float ironHundred = Float.parseFloat(ir);
		String ascorbic = String.format("%.1f", ascorbinacid * 100 / weight).replace(",", ".");
		float ascorbinacidHundred = Float.parseFloat(ascorbic);
		String en = String.format("%.1f", energy * 100 / weight).replace(",", ".");
		// Energy is rounded to one decimal here too, the same as the other values.
		float energyHundred = Float.parseFloat(en);
		
		Intent returnValues = new Intent();
		
		// The extra keys are the same names as the diary cursor columns read by DiaryViewBinder.
		returnValues.putExtra("Proteins", proteinsHundred);
		returnValues.putExtra("Fats", fatsHundred);
		returnValues.putExtra("monosacchar", monosaccharidesumHundred);
		returnValues.putExtra("starch", starchHundred);
		returnValues.putExtra("iron", ironHundred);
		returnValues.putExtra("VitaminC", ascorbinacidHundred);
		returnValues.putExtra("Energy", energyHundred);
		returnValues.putExtra("Name", dish.dishName);
		returnValues.putExtra("Structure", structure);

		// RESULT_OK with these extras goes back to whichever activity started NewDish for a
		// result.
		dish.setResult(Activity.RESULT_OK, returnValues);
		dish.finish();
		
		return true;
	}
}
