/*
 * Shows a NumberPicker dialog with OK and Cancel buttons for a given Number. The constructor
 * stores the callback and the starting value in package-visible fields, hands the dialog itself to
 * a ButtonClickListener shared by both buttons and to a DialogValueListener on the picker, and
 * sets the picker's starting value.
 */
package com.jf.shapingdiet.free.numberpicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jf.shapingdiet.free.R;

public final class NumberPickerDialog extends Dialog {

    /* package */NumberPickerCallback pickerListener;
    /* package */Number value;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * buttons are wired below.
     */
    private View.OnClickListener buttonListener = new ButtonClickListener(this);

    public NumberPickerDialog(Context context, NumberPickerCallback listener,
            Number value) {
        super(context);
        // Must come before any findViewById call, because the button and picker lookups search
        // this layout.
        setContentView(R.layout.number_picker_dialog);
        pickerListener = listener;
        this.value = value;

        // title
        setTitle(context.getResources().getString(R.string.count));

        // buttons
        Button button = (Button) findViewById(R.id.btnOk);
        button.setText(context.getResources().getString(android.R.string.ok));
        button.setOnClickListener(buttonListener);
        button = (Button) findViewById(R.id.btnCancel);
        button.setText(context.getResources().getString(android.R.string.cancel));
        button.setOnClickListener(buttonListener);

        // value
        NumberPicker picker = (NumberPicker) findViewById(R.id.numberPicker);
        // Only an Integer switches the picker to integer input; any other Number type leaves the
        // picker's own default input type.
        if (value instanceof Integer) {
            picker.setInputType(NumberPicker.INTEGER_TYPE);
        }
        picker.setValue(this.value);

        // watch for changes
        picker.setValueListener(new DialogValueListener(this));
    }
}
