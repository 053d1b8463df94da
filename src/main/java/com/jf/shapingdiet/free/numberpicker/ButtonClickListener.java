package com.jf.shapingdiet.free.numberpicker;

import android.view.View;

import com.jf.shapingdiet.free.R;

/**
 * OK reports the dialog's value to its listener and closes it; Cancel only closes it.
 */
final class ButtonClickListener implements View.OnClickListener {
    private NumberPickerDialog dialog;

    ButtonClickListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk && dialog.pickerListener != null) {
            dialog.pickerListener.onValueSelected(dialog.value);
        }
        dialog.dismiss();
    }
}
