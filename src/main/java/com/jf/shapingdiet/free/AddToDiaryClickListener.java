package com.jf.shapingdiet.free;

import android.view.View;

/**
 * 
 * Class to hold link to activity to add-to-diary dish and listener to it.
 *
 */
final class AddToDiaryClickListener implements View.OnClickListener {
    /**
     *  Activity to add dish to diary.
     */
    private DishInfo dish;

    /**
     * Standard constructor.
     * @param dish2  Activity to add dish to diary.
     */
    AddToDiaryClickListener(final DishInfo dish2) {
        this.dish = dish2;
    }

    /**
     * Listens for click on the add button and adds the dish to the diary.
     * @param v
     */
    @Override
    public void onClick(final View v) {
        // Only the add-to-diary button reacts; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btnAddToDiary:
                dish.addToDiary();
                break;
        }
    }
    
}
