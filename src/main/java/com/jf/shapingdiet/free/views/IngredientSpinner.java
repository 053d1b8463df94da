/*
 * Replaces the Spinner's own dropdown with an AlertDialog list. The adapter and the selection
 * listener are kept in this class's fields instead of being passed to Spinner. performClick lists
 * the adapter's items in a dialog and hands selection to an ItemSelectListener built with this
 * view. setSingleItem gives the base Spinner a one-item adapter for display, while getAdapter
 * still returns the adapter stored here.
 */
package com.jf.shapingdiet.free.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.jf.shapingdiet.free.R;

public class IngredientSpinner extends Spinner {
    private SpinnerAdapter adapter;

    public IngredientSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IngredientSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnItemSelectedListener(
            android.widget.AdapterView.OnItemSelectedListener listener) {
        // The listener is not forwarded to Spinner, so only code reading this field sees it.
        itemSelectedListener = listener;
    }

    /**
     * Package-visible, so classes in this package, such as the ItemSelectListener given this
     * spinner, can read it.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = null;

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // super.setAdapter is not called, so the base Spinner never sees this adapter.
        this.adapter = adapter;

    }

    @Override
    public boolean performClick() {
        // setAdapter must have been called first. Each item must be a CharSequence, or the cast
        // below throws.
        CharSequence[] items = new CharSequence[adapter.getCount()];
        for (int i = 0; i < this.getAdapter().getCount(); i++) {
            items[i] = (CharSequence) this.getAdapter().getItem(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.getContext());
        builder.setTitle(R.string.select);
        builder.setItems(items, new ItemSelectListener(this));
        builder.show();
        return false;
    }

    public final void setSingleItem(String item) {
        String[] items = { item };
        // This goes to the base Spinner directly, bypassing the setAdapter override. The view
        // shows this one item, while getAdapter and the dialog keep using the stored adapter.
        super.setAdapter(new ArrayAdapter(getContext(),
                android.R.layout.simple_spinner_item, items));
    }

}
