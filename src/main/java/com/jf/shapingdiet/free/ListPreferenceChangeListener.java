/*
 * Accepts a list preference change only when the new value is one of its entry values, then shows
 * that entry as the summary, saves it and refreshes widgets.
 */
package com.jf.shapingdiet.free;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	private Preferences preferences;
	
	ListPreferenceChangeListener(Preferences preferences){
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object oldValue) {
		boolean result = false;
		String newValue = oldValue.toString();
		
		CharSequence[] list = ((ListPreference) pref).getEntries(); 
		CharSequence[] values  = ((ListPreference) pref).getEntryValues();
		
		for(int i = 0; i < values.length; i++){
			if(values[i].equals(newValue)){
				pref.setSummary(list[i]);
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
				
				editor.putString(pref.getKey(), newValue);
				// Committing before refreshWidgets lets the widgets read the new value; with no
				// match, false keeps the old one.
				editor.commit();
				
				FoodDiary.refreshWidgets(preferences.getApplicationContext());
				
				result = true;
				break;
			}
		}
		
		return result;
	}
}
