/*
 * Each tap on the first child toggles every other child between shown and hidden, sliding each one
 * by its own height. The open flag is flipped first, and it is read again when a hiding slide
 * ends. So a second tap during the 400 ms slide keeps the child visible. The panel starts open.
 */
package com.jf.shapingdiet.free.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Panel whose first child is its handle: tapping it slides the other children down out of
 * sight, and a second tap slides them back in.
 */
public class SlidingPanel extends LinearLayout implements View.OnClickListener {
    private static final int DURATION = 400;
    /**
     * Null keeps each animation's default interpolator.
     */
    private Interpolator interpolator;
    private boolean open = true;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is set only after inflation, when the children exist; a panel with no
        // children reacts to nothing.
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View handle) {
        // Flipped before the loop, so the animation direction and the end listener both see the
        // new state.
        open = !open;
        for (int i = 1; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Y values are fractions of the child's own height: opening runs from 1 to 0, up from
            // one height below; closing runs from 0 to 1.
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, open ? 1 : 0, Animation.RELATIVE_TO_SELF, open ? 0 : 1);
            slide.setDuration(DURATION);
            if (interpolator != null) {
                slide.setInterpolator(interpolator);
            }
            if (open) {
                // Made visible before the slide starts, since a GONE child draws nothing and the
                // slide-in would not show.
                child.setVisibility(VISIBLE);
            } else {
                slide.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // If the panel is open again, a later tap has already shown the child, and
                        // hiding it now would undo that tap.
                        if (!open) {
                            child.setVisibility(GONE);
                        }
                    }
                });
            }
            child.startAnimation(slide);
        }
    }
}
