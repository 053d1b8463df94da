/*
 * A TextView that records its background right after construction and returns that original
 * drawable from getBackgroundDrawable. Later background changes do not alter the returned value.
 */
package com.jf.shapingdiet.free.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Saves the background drawable it was created with.
 */
public class MultiStyleTextView extends TextView {
    private Drawable backgroundDrawable;

    public MultiStyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Called after super so that getBackground already reflects the XML attributes and style.
        saveBackground();
    }

    public MultiStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveBackground();
    }

    private void saveBackground() {
        backgroundDrawable = getBackground();
    }

    public final Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }
}
