/*
 * A DialogPreference that edits one number, kept as an Integer or a Float. The number's type comes
 * from a custom inputType attribute and then decides how the value is read, persisted and shown.
 * The dialog view is a NumberPicker seeded from the persisted value and the min/max attributes.
 * Picker changes come back through onValueSelected and are persisted only when the dialog closes
 * with OK. getSummary shows the persisted number when one exists and is positive.
 */
package com.jf.shapingdiet.free.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.jf.shapingdiet.free.numberpicker.NumberPicker;
import com.jf.shapingdiet.free.numberpicker.NumberPickerCallback;

public class NumberPreference extends DialogPreference implements
        NumberPickerCallback {

    /* package */Number value;
    private Number minValue = null;
    private Number maxValue = null;

    @Override
    public final void onValueSelected(Number number) {
        // Only stores the pick; nothing is persisted until onDialogClosed with a positive result.
        value = number;
    }

    @Override
    protected View onCreateDialogView() {
        // Reloads the persisted value each time the dialog opens, falling back to the current
        // value, so an edit dropped with Cancel does not carry over.
        if (value instanceof Integer)
            value = getPersistedInt(value.intValue());
        if (value instanceof Float)
            value = getPersistedFloat(value.floatValue());
        NumberPicker picker = new NumberPicker(getContext());
        if (value instanceof Integer) {
            picker.setInputType(NumberPicker.INTEGER_TYPE);
        }
        picker.setValue(value);
        // The picker range is set as floats, even for integer values.
        picker.setRange(minValue.floatValue(), maxValue.floatValue());
        picker.setValueListener(new PreferenceValueListener(this));
        return picker;
    }

    public NumberPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public NumberPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A missing attribute gives -1 and falls to the default branch. The value 0 selects
        // Integer, 1 selects Float, and both read android:defaultValue.
        switch (attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/com.jf.shapingdiet.free",
                "inputType", -1)) {
        case 0:
            this.value = new Integer(
                    attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android",
                    "defaultValue", 0));
            break;
        case 1:
            this.value = new Float(
                    attrs.getAttributeFloatValue(
                    "http://schemas.android.com/apk/res/android",
                    "defaultValue", 0));
            break;
        default:
            // by default expect integer
            this.value = new Integer(
                    attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android",
                    "defaultValue", 0));
            break;
        }

        // The bounds default to 0 and 5000 when the attributes are absent.
        minValue = attrs.getAttributeFloatValue(
                "http://schemas.android.com/apk/res/com.jf.shapingdiet.free",
                "minValue", 0);
        maxValue = attrs.getAttributeFloatValue(
                "http://schemas.android.com/apk/res/com.jf.shapingdiet.free",
                "maxValue", 5000);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        // Keeps the existing type. For example, a Float 2.5 default becomes Integer 2 when value
        // is an Integer. A non-Number default throws ClassCastException.
        if (value instanceof Integer) {
            value = ((Number) defaultValue).intValue();
        }
        if (value instanceof Float) {
            value = ((Number) defaultValue).floatValue();
        }
        super.setDefaultValue(defaultValue);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative result leaves both the stored value and the persisted value unchanged.
        if (positiveResult) {
            // Save number
            if (shouldPersist()) {
                if (value instanceof Integer) {
                    persistInt(value.intValue());
                }
                if (value instanceof Float) {
                    persistFloat(value.floatValue());
                }
            }
            // notifyChanged runs only when the change listener accepts the value. This check comes
            // after the value has been persisted.
            if (callChangeListener(value)) {
                notifyChanged();
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        boolean defaultValue = false;
        Number n = 0;
        if (value instanceof Integer) {
            // -1 marks "nothing persisted", so a stored -1 is treated the same as no value.
            defaultValue = getPersistedInt(-1) == -1;
            n = getPersistedInt(value.intValue());
        }
        if (value instanceof Float) {
            defaultValue = getPersistedFloat(-1) == -1;
            n = getPersistedFloat(value.floatValue());
        }
        // A persisted 0 or a negative value fails this test and shows the base summary; a
        // persisted 12 shows "12".
        if (n.floatValue() > 0 && !defaultValue) {
            return n.toString();
        }
        return super.getSummary();
    }
}
