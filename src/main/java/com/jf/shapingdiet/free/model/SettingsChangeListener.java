/*
 * Reloads every DietSettings field whenever any preference changes, using the context DietSettings
 * already holds rather than anything from the event.
 */
package com.jf.shapingdiet.free.model;

import android.content.SharedPreferences;

final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	private DietSettings settings;
	
	SettingsChangeListener(DietSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		settings.loadPreferences(settings.context);
	}

}
