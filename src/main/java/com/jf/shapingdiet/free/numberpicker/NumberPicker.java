package com.jf.shapingdiet.free.numberpicker;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A number field between a minus and a plus button. It holds an integer (INTEGER_TYPE) or a
 * decimal number (the default) and reports every change to its value listener.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {
    public static final int INTEGER_TYPE = 0;
    static final char[] INTEGER_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    static final char[] DECIMAL_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ','};

    /* package */NumberFormat formatter = new DecimalFormat("0.##");
    /* package */float minValue = 0;
    /* package */float maxValue = 9999;
    private float value;
    private NumberPickerCallback valueListener;
    private EditText text;
    private Button minus;
    private Button plus;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new Button(context);
        minus.setText("\u2212");
        minus.setOnClickListener(this);
        plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(this);
        text = new EditText(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        NumberPickerKeyListener keyListener = new NumberPickerKeyListener(this);
        text.setKeyListener(keyListener);
        text.setFilters(new InputFilter[] {keyListener});
        addView(minus);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plus);
        showValue();
    }

    public final void setInputType(int type) {
        formatter = (type == INTEGER_TYPE) ? null : new DecimalFormat("0.##");
        showValue();
    }

    public final void setValue(Number number) {
        value = number.floatValue();
        showValue();
    }

    public final void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
    }

    public final void setValueListener(NumberPickerCallback listener) {
        valueListener = listener;
    }

    /**
     * Takes a value typed in the field (the text itself is not changed) and reports it.
     */
    final void setFloatValue(float number) {
        value = number;
        if (valueListener != null) {
            valueListener.onValueSelected(formatter == null ? (Number) Integer.valueOf((int) value) : (Number) Float.valueOf(value));
        }
    }

    /**
     * Reads the field's text; both '.' and ',' separate decimals. Text holding no number is 0.
     */
    final float parseValue(String str) {
        try {
            return Float.parseFloat(str.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        float step = (v == plus) ? 1 : -1;
        setValue(Math.max(minValue, Math.min(maxValue, value + step)));
    }

    // The field's filter reports the new value to the listener.
    private void showValue() {
        text.setText(formatter == null ? String.valueOf((int) value) : formatter.format(value));
    }
}
