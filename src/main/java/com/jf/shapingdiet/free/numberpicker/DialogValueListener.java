package com.jf.shapingdiet.free.numberpicker;

/**
 * Keeps the picker's latest value in its dialog until OK reports it.
 */
final class DialogValueListener implements NumberPickerCallback {
    private NumberPickerDialog dialog;

    DialogValueListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueSelected(Number number) {
        dialog.value = number;
    }
}
