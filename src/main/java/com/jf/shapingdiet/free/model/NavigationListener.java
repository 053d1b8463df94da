package com.jf.shapingdiet.free.model;

/**
 * Receives the horizontal swipes SwipeListener detects.
 */
public interface NavigationListener {
	/** Swipe from left to right: go to the previous item. */
	void onLeftToRightSwipe();

	/** Swipe from right to left: go to the next item. */
	void onRightToLeftSwipe();
}
