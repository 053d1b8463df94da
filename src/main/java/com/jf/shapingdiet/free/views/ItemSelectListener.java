package com.jf.shapingdiet.free.views;

import android.content.DialogInterface;

/**
 * Hands the item picked in the spinner's dialog to the spinner's own item-selected listener.
 */
final class ItemSelectListener implements DialogInterface.OnClickListener {
    private IngredientSpinner spinner;

    ItemSelectListener(IngredientSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        spinner.itemSelectedListener.onItemSelected(spinner, null, which, which);
    }
}
