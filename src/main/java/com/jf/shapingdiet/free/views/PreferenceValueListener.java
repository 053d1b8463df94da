package com.jf.shapingdiet.free.views;

import com.jf.shapingdiet.free.numberpicker.NumberPickerCallback;

/**
 * Hands the picker's value to its preference, which keeps it until the dialog closes.
 */
final class PreferenceValueListener implements NumberPickerCallback {
    private NumberPreference preference;

    PreferenceValueListener(NumberPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onValueSelected(Number number) {
        preference.onValueSelected(number);
    }
}
