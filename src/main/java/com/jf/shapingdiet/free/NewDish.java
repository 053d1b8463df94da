/*
 * Builds a dish form with a name field, a list of ingredient rows keyed "ingredient1" to
 * "ingredientN", and a save item. Each row opens a number-picker activity. Its result comes back
 * through onNewIntent, which either fills that row's food or deletes the row and renumbers the
 * rows after it. updateSaveState enables saving and appends a blank row once the last row has
 * food. ingredientCount must always equal the number in the last row's key, because lookups build
 * keys from it. Instance state carries the name and each filled row's food bundle.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.jf.shapingdiet.free.numberpicker.NumberPickerEditActivity;
import com.jf.shapingdiet.free.views.NumberEditPreference;

public class NewDish extends PreferenceActivity {	
	String dishName;
	/**
	 * Count of rows and the suffix of the last row's key; addIngredient increments it before
	 * building the key, so the first row is "ingredient1".
	 */
	int ingredientCount;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.new_dish);
		
		ingredientCount = 0;
		// While this stays empty, updateSaveState keeps save disabled.
		dishName = "";
		
		PreferenceCategory category =(PreferenceCategory) findPreference("category_name");
		Intent get_it = getIntent();
		
		if (get_it.getExtras()!= null){
			category.setTitle(get_it.getExtras().getString("CategoryName"));
		}
		
		EditTextPreference dishNamePreference = (EditTextPreference) findPreference("edittext_name");
		dishNamePreference.setText(dishName);
		dishNamePreference.setOnPreferenceChangeListener(new DishNameChangeListener(this));
		
		// One row must exist before updateSaveState runs, since it calls getFoodName on
		// "ingredient1" and on "ingredient"+ingredientCount without null checks.
		addIngredient();
		
		Preference p = findPreference("save");
		p.setEnabled(false);
		p.setOnPreferenceClickListener(new SaveDishClickListener(this));
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	// The key names the row the picker was opened from; whether the extras hold "Food" decides
    	// between filling that row and deleting it.
    	String strKey = intent.getStringExtra("key");
    	String strInfoMessage = "strKey = " + strKey; 
    	NumberEditPreference ingredient = (NumberEditPreference) findPreference(strKey);
    	
        if (intent.getExtras().containsKey("Food")) {
        	ingredient.setFoodFromIntent(intent);
        } else {
        	
        	//Номер и имя ингредиента, выбранного для удаления
        	String title;
        	
        	PreferenceCategory category =(PreferenceCategory) findPreference("recipe");
        	//ingredient index
        	int ii;
        	
        	// The only remaining row is never deleted, so "ingredient1" keeps existing.
        	if (category.getPreferenceCount() > 1){
        		title = (String) ingredient.getTitle();        		
        		boolean found = false;
        		// Relies on the category holding just the rows in key order, so that index i-1
        		// holds "ingredient"+i. Example, deleting row 2 of 3: i=2 sets found; i=3 renames
        		// the row at index 2 to key "ingredient2" with row 2's old title. The next key and
        		// title become those of row 3.
        		for(int i=1;i<=category.getPreferenceCount();i++){
        			if (found){
            			category.getPreference(i-1).setKey(strKey);
            			ii = i;
            			strKey = "ingredient"+ii;
            			category.getPreference(i-1).setTitle(title);
            			ii = i;
            			title = getResources().getString(R.string.ingredient)+" "+ii;
        			}else{
        				if(strKey.equals("ingredient"+i)){
        					found = true;
        				}
        			}
        		}

    			// Removal is by reference, so the chosen row goes even though a later row now
    			// carries its key.
    			category.removePreference(ingredient);
    			ingredientCount--;
        	}
        	
        }
        // Runs after either branch, so the save state and trailing blank row reflect the change.
        updateSaveState();
        super.onNewIntent(intent);
    }


    public final void updateSaveState(){
    	NumberEditPreference Ingredient1 = (NumberEditPreference)findPreference("ingredient1");
    	Preference p = findPreference("save");
    	// Save is offered while there is a name and food in the first row.
    	p.setEnabled( (!dishName.equals(""))&&(!Ingredient1.getFoodName().equals("")) );

    	// A row is added only when the last row has food and no row past it exists; the null check
    	// stops a second row with the same key.
    	NumberEditPreference lastIngredient = (NumberEditPreference)findPreference("ingredient"+ingredientCount);
    	NumberEditPreference nextIngredient = (NumberEditPreference)findPreference("ingredient"+(ingredientCount+1));

    	if( (!lastIngredient.getFoodName().equals(""))&&(nextIngredient==null) ){
    		addIngredient(); 
    	}

    }

    private void addIngredient() {
    	// Incremented first, so the new key and title use the new count.
    	ingredientCount++;
    	PreferenceCategory category = (PreferenceCategory) findPreference("recipe");
    	NumberEditPreference ingredient = new NumberEditPreference(this,null);
		ingredient.setKey("ingredient"+ingredientCount);
		ingredient.setTitle(getResources().getString(R.string.ingredient)+" "+ingredientCount);
		ingredient.setSummary(getResources().getString(R.string.input_name_ingredient_and_count));
		// Rows are not written to shared preferences; their foods travel through instance state
		// instead.
		ingredient.setPersistent(false);
		ingredient.setIntent(new Intent(this, NumberPickerEditActivity.class).
				   putExtra("sourceActivity", getClass().getName()));

		category.addPreference(ingredient);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		outState.putString("Name", dishName);
		
		NumberEditPreference ingredient;	    
	    // Rows without food are skipped, and restore reads keys in order until the first missing
	    // one.
	    for(int i=1;i<=ingredientCount;i++){
	    	ingredient =(NumberEditPreference) findPreference("ingredient"+i);
	    		if(ingredient.getFood() != null){
	    		outState.putBundle("ingredient"+i, ingredient.getFood().toBundle());
	    	}
	    }
		super.onSaveInstanceState(outState);
	}

    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String name = savedInstanceState.getString("Name");
		
		if (name != null){
			dishName = name;
			EditTextPreference dishNamePreference = (EditTextPreference) findPreference("edittext_name");
			dishNamePreference.setSummary(dishName);
		}
		
		Bundle ingredientBundle;
	    NumberEditPreference ingredient;
	    
	    // Each saved bundle i fills row i and adds row i+1. Restoring 2 foods leaves 3 rows, the
	    // last one blank, so the updateSaveState call below adds nothing.
	    for(int i=1;;i++){
	    	ingredientBundle = savedInstanceState.getBundle("ingredient"+i);
	    	if(ingredientBundle!=null){
			    ingredient =(NumberEditPreference) findPreference("ingredient"+i);
			    ingredient.setFood(ingredientBundle);
			    addIngredient();
	    	} else {
	    		break;
	    	}
	    }
	    
    	updateSaveState();
	    
	    super.onRestoreInstanceState(savedInstanceState);
	}

    
}
