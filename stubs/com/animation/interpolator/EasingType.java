/*
 * Stand-in for an easing-interpolator library that no registry serves: where the easing applies.
 */
package com.animation.interpolator;

public enum EasingType {
    IN, OUT, INOUT
}
