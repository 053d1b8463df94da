/*
 * A DialogPreference that never shows its dialog and instead works through its Intent. The
 * preference key is copied into the Intent's "key" extra. setFood turns a bundle into
 * NutrientValues, copies its bundle form into the Intent's extras and sets the summary to the
 * food's name and weight.
 */
package com.jf.shapingdiet.free.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.jf.shapingdiet.free.R;
import com.jf.shapingdiet.free.model.NutrientValues;

public class NumberEditPreference extends DialogPreference {

    private NutrientValues food = null;

    public NumberEditPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberEditPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left empty, so a click opens no dialog and leaves the base Preference's intent handling as
     * the action.
     */
    @Override
    protected void showDialog(Bundle state) {
        // override to not show
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // The intent passed in must be non-null.
        intent.putExtra("key", this.getKey());
    }

    public final void setFoodFromIntent(Intent intent) {
        // The intent must carry extras; a missing "Food" bundle reaches setFood as null, which
        // then changes nothing.
        setFood(intent.getExtras().getBundle("Food"));
    }

    public final void setFood(Bundle bundle) {
        if (bundle != null) {
            this.food = NutrientValues.fromBundle(bundle);
            // getIntent must already be non-null here. The summary is the name, a space, the
            // weight, then the R.string.g text.
            getIntent().putExtras(food.toBundle());
            setSummary(food.getName() + " " + food.getWeight()
                    + getContext().getResources().getString(R.string.g));
        }
    }

    public final String getFoodName() {
        // Returns an empty string when no food has been set.
        return food != null ? food.getName() : "";
    }

    public final NutrientValues getFood() {
        return food;
    }

    @Override
    public void setKey(String key) {
        // setKey can run before any intent is attached, so the extra is written only when an
        // intent exists; setIntent writes it for intents attached later.
        if (getIntent() != null) {
            getIntent().putExtra("key", key);
        }
        super.setKey(key);
    }

}
