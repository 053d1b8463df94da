/*
 * Stand-in for an easing-interpolator library that no registry serves: a cubic easing curve,
 * accelerating (IN), decelerating (OUT) or both (INOUT).
 */
package com.animation.interpolator;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final EasingType type;

    public EasingInterpolator(EasingType type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float t) {
        switch (type) {
            case IN:
                return t * t * t;
            case OUT:
                float u = t - 1;
                return u * u * u + 1;
            default:
                return t < 0.5f ? 4 * t * t * t : 1 - 4 * (1 - t) * (1 - t) * (1 - t);
        }
    }
}
