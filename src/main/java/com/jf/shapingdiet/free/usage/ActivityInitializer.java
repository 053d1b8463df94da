package com.jf.shapingdiet.free.usage;

import android.app.Activity;

/**
 * The set-up that the app's screens share: typing on a screen starts the local food search that
 * its menu offers.
 */
public final class ActivityInitializer {
	private final Activity activity;

	public ActivityInitializer(Activity activity) {
		this.activity = activity;
	}

	public void initialize() {
		activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
	}
}
