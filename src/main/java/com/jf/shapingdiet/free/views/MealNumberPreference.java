/*
 * A NumberPreference that also holds a Nutrient reference, set and read through final accessors.
 * Nothing in this class reads the reference itself.
 */
package com.jf.shapingdiet.free.views;

import android.content.Context;
import android.util.AttributeSet;

public class MealNumberPreference extends NumberPreference {

    private Nutrient listener;

    public MealNumberPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MealNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(Nutrient listener) {
        this.listener = listener;
    }

    public final Nutrient getListener() {
        return listener;
    }
}
