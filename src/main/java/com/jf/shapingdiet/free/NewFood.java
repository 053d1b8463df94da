/*
 * Form for creating a food, or editing one when the intent's "edit" extra is true. In edit mode
 * the database row for the "_id" extra is loaded into the shared food object. Otherwise the food
 * starts as an empty NutrientValues. That object feeds the name field and seven nutrient
 * preferences through setupNutrient. updateSaveState enables save once the food has a name and
 * nonzero energy. The food is carried across recreation as a bundle, and the previews are rebuilt
 * from it.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.NutrientValues;
import com.jf.shapingdiet.free.views.MealNumberPreference;
import com.jf.shapingdiet.free.views.Nutrient;

public class NewFood extends PreferenceActivity{
	NutrientValues food = new NutrientValues();
	private ShapingDietDatabase database;
	/**
	 * Set only from the "edit" extra; makes setupNutrient show summaries even for zero values.
	 */
	private boolean editing;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.new_food);
		
		editing = false;
		database = new ShapingDietDatabase(this);

		if (getIntent().getBooleanExtra("edit", false)) {
			editing = true;
			// A missing "_id" extra becomes 0. moveToFirst is expected to land on a row, and
			// getColumnIndexOrThrow throws if a named column is absent.
			Cursor cursor = database.queryFoodDetails(getIntent().getLongExtra("_id",0) + "");
			cursor.moveToFirst();
			
			food = new NutrientValues(
				getIntent().getLongExtra("_id",0),
				cursor.getString(cursor.getColumnIndexOrThrow("Name")),
				cursor.getFloat(cursor.getColumnIndexOrThrow("Proteins")),
			    cursor.getFloat(cursor.getColumnIndexOrThrow("Fats")),
			    cursor.getFloat(cursor.getColumnIndexOrThrow("monosacchar")),
			    cursor.getFloat(cursor.getColumnIndexOrThrow("starch")),
			    cursor.getFloat(cursor.getColumnIndexOrThrow("iron")),
			    cursor.getFloat(cursor.getColumnIndexOrThrow("VitaminC")),
			    cursor.getFloat(cursor.getColumnIndexOrThrow("Energy")),
				(float)100
			);
			cursor.close();
		}

		
		PreferenceCategory category =(PreferenceCategory) findPreference("category_name");
		Intent intent= getIntent();
		
		if (intent.getExtras()!= null){
			category.setTitle(intent.getExtras().getString("CategoryName"));
		}
		
		
		EditTextPreference foodPreference = (EditTextPreference) findPreference("edittext_name");
		foodPreference.setText(food.getName());
		// Only in edit mode is the name copied into the summary.
		if (editing) foodPreference.setSummary(food.getName());
		foodPreference.setOnPreferenceChangeListener(new NewFoodPreferenceListener(this));

		updateNutrientPreferences();
		
		Preference p = findPreference("save");
		p.setEnabled(false);
		p.setOnPreferenceClickListener(new NewFoodSaveClickListener(this));
	}


    private void updateNutrientPreferences() {
        setupNutrient((MealNumberPreference)findPreference("edittext_proteins"), Nutrient.PROTEIN, food.getProteins());
        setupNutrient((MealNumberPreference)findPreference("edittext_fats"), Nutrient.FAT, food.getFats());
        setupNutrient((MealNumberPreference)findPreference("edittext_monosacchars"), Nutrient.MONOSACCHAR, food.getMonosacchars());
        setupNutrient((MealNumberPreference)findPreference("edittext_starch"), Nutrient.STARCH, food.getStarch());
        setupNutrient((MealNumberPreference)findPreference("edittext_ferrum"), Nutrient.IRON, food.getIron());
        setupNutrient((MealNumberPreference)findPreference("edittext_vitc"), Nutrient.VITC, food.getVitaminC());
        setupNutrient((MealNumberPreference)findPreference("edittext_energy"), Nutrient.ENERGY, food.getEnergy());
	}

    /**
     * The summary shows when editing or when the value is positive. A new food with 0 fat keeps
     * its existing summary, while an edited food with 0 shows "0.0".
     */
    private void setupNutrient(MealNumberPreference p, Nutrient nutrient, float value) {
		p.setListener(nutrient);
		p.setDefaultValue(value);
		if (editing || value > 0) p.setSummary(value + "");
		p.setOnPreferenceChangeListener(new NutrientPreferenceListener(this));
	}


	public final void updateSaveState() {
    	Preference p = findPreference("save");
		// Only enables; the disabled start is set in onCreate.
		if ((!food.getName().equals("")) && (food.getEnergy() != 0)){
    		p.setEnabled(true);
    	}
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    outState.putBundle("Food", food.toBundle());
	    super.onSaveInstanceState(outState);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Replaces the food built in onCreate, then reruns the setup so the summaries match the
    	// restored values.
    	food = NutrientValues.fromBundle(savedInstanceState.getBundle("Food"));
		EditTextPreference foodName = (EditTextPreference) findPreference("edittext_name");
		if (!food.getName().equals("")) foodName.setSummary(food.getName());

    	updateNutrientPreferences();
	    updateSaveState();
	    super.onRestoreInstanceState(savedInstanceState);
	}
}
