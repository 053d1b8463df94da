/*
 * Runs a ParameterizedDbTask on the preferences screen's backupManager with the newly chosen
 * value, which must be a String for the cast to succeed; returning true lets the preference keep
 * the new value.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;

import com.jf.shapingdiet.free.backup.ParameterizedDbTask;

final class DatabaseUpdateListener implements Preference.OnPreferenceChangeListener {
	private Preferences preferences;
	
	DatabaseUpdateListener(Preferences p){
		preferences = p;
	}
  
  @Override
  public boolean onPreferenceChange(Preference pref, Object newValue) {
  	this.preferences.backupManager
  		.execute(new ParameterizedDbTask(preferences.getApplicationContext(), (String) newValue));
  	
  	return true;
  }
}
