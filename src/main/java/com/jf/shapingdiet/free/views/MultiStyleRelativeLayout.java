/*
 * A RelativeLayout that records the background drawable it had right after construction, from its
 * XML attributes or style. getBackgroundDrawable keeps returning that original drawable even if
 * the background is changed later.
 */
package com.jf.shapingdiet.free.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MultiStyleRelativeLayout extends RelativeLayout {
    private Drawable backgroundDrawable;

    public MultiStyleRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the super constructor, when the background from attributes has already been
        // applied.
        saveBackground();
    }

    public MultiStyleRelativeLayout(Context context, AttributeSet attrs) {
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
