/*
 * Keeps several checked entries of a list preference in one stored string. When the dialog is
 * built, the stored value is split on the separator, or the fallback from setSelectedValues while
 * nothing is stored, and each entry whose value appears starts checked. Clicks then update the
 * shared checked array. A positive close joins the checked values in entry order and stores them
 * if the change listener accepts. The array is rebuilt each time the dialog is prepared.
 */
package com.jf.shapingdiet.free.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference with several entries checked. It stores the checked values joined by "8",
 * which no entry value (a day of the week, 1 to 7) contains.
 */
public class MultiSelectListPreference extends ListPreference {

    /**
     * A value that contained the separator would be cut in two by split and would never match its
     * entry again.
     */
    private static final String SEPARATOR = "8";
    private String selectedValues = "";
    /**
     * Indexed like getEntryValues(); null until the dialog has been prepared once.
     */
    private boolean[] checked;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The values, joined by "8", checked while nothing is stored yet.
     */
    public void setSelectedValues(String values) {
        selectedValues = values;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        // Example: "285" splits to ["2", "5"], so the entries "2" and "5" start checked; an empty
        // string gives [""], which checks nothing.
        List<String> selected = Arrays.asList(
                (getValue() != null ? getValue() : selectedValues).split(SEPARATOR));
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = selected.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the entry index, so the array stays aligned with the entry
                        // values used on close.
                        checked[which] = isChecked;
                    }
                });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A cancel, or a close before any dialog was prepared, leaves the stored value as it was.
        if (positiveResult && checked != null) {
            CharSequence[] values = getEntryValues();
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                if (checked[i]) {
                    // The separator goes only between values: checking "2" and "5" stores "285",
                    // and checking none stores "".
                    if (value.length() > 0) {
                        value.append(SEPARATOR);
                    }
                    value.append(values[i]);
                }
            }
            // If the listener refuses, nothing is stored, and the next prepare rebuilds checked
            // from the old value.
            if (callChangeListener(value.toString())) {
                setValue(value.toString());
            }
        }
    }
}
