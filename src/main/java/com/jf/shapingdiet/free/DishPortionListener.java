package com.jf.shapingdiet.free;

import android.preference.Preference;

/**
 * 
 * Class to give on change of portion of preference all the data to 
 * recalculate food energy.
 *
 */
final class DishPortionListener implements Preference.OnPreferenceChangeListener {
    /**
     * Link to activity.
     */
    private DishInfo dish;
    /**
     * weight in some localized representation like ложка.
     */
    private String unitSuffix;
    /**
     * Standard constructor.
     * @param dish2 Link to host activity.
     * @param suffix   suffix to show in preference.
     */
    DishPortionListener(final DishInfo dish2, final String suffix) {
        this.dish = dish2;
        this.unitSuffix = suffix;
    }
    
    /**
     * Passes preferece and new selected portion to 
     * another class.
     * @param preference
     * @param newValue
     */
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // newValue must be a Number, or the cast throws. The weight is stored on the activity
        // before the summary and nutrients use it.
        this.dish.weight = ((Number) newValue).intValue();
        // Summary is the whole weight followed directly by the suffix, with no space added.
        preference.setSummary(this.dish.weight + unitSuffix);
        String dishId = "" + this.dish.getIntent().getExtras().getLong("_id");
        this.dish.updateNutrients(this.dish.weight);
        // Returning true lets the preference keep the new value.
        return true;
    }
}
