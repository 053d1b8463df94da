package com.jf.shapingdiet.free.numberpicker;

/**
 * Receives the number a NumberPicker holds whenever it changes.
 */
public interface NumberPickerCallback {
    void onValueSelected(Number number);
}
