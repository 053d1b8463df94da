/*
 * Filters keystrokes in a NumberPicker's text field. It accepts only the digits, or decimal
 * characters when the picker has a formatter, and allows at most one separator. It then builds the
 * text as it would look after the edit, parses it through the picker and rejects it if it exceeds
 * the maximum. Accepted edits are pushed into the picker as its new float value, so filtering has
 * that side effect.
 */
package com.jf.shapingdiet.free.numberpicker;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class NumberPickerKeyListener extends NumberKeyListener {
    private NumberPicker picker;

    NumberPickerKeyListener(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected char[] getAcceptedChars() {
        // The accepted set depends on whether the picker has a formatter, not on its input type.
        return (picker.formatter != null) ? NumberPicker.DECIMAL_CHARS
                : NumberPicker.INTEGER_CHARS;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart,
                dend);
        // NumberKeyListener.filter returns null when it keeps the whole source, so the unfiltered
        // slice is used in that case.
        if (result == null) {
            result = source.subSequence(start, end);
        }
        // Only the first inserted character is checked. Typing '.' or ',' when the field already
        // holds either one is refused by returning an empty replacement.
        if (source.length() > 0 && (source.charAt(0) == ',' || source.charAt(0) == '.')) {
            for (int i = 0; i < dest.length(); i++) {
                if (dest.charAt(i) == ',' || dest.charAt(i) == '.') {
                    return "";
                }
            }
        }
        // Build the resulting text
        String res = "" + dest.subSequence(0, dstart) + result
                + dest.subSequence(dend, dest.length());
        // Clearing the field is allowed without parsing or updating the picker.
        if ("".equals(res)) {
            return res;
        }
        float value = picker.parseValue(res);
        // Only the upper bound is enforced here. For example, with dest "12", the cursor at 2 and
        // "3" typed, res is "123", which is rejected if maxValue is 100.
        if (value > picker.maxValue) {
            return "";
        } else {
            picker.setFloatValue(value);
            return result;
        }
    }

}
