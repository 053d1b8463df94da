/*
 * Shows the display label of a newly chosen list value as the summary; the preference must be a
 * ListPreference.
 */
package com.jf.shapingdiet.free;

import android.preference.ListPreference;
import android.preference.Preference;

final class RecommendedNormsPreferenceListener implements Preference.OnPreferenceChangeListener {
	private RecommendedNorms norms;
	
	RecommendedNormsPreferenceListener(RecommendedNorms norms) {
		this.norms = norms;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String value = newValue.toString();
		
		CharSequence entries[] = ((ListPreference) preference).getEntries();
		CharSequence values[] = ((ListPreference) preference).getEntryValues();
		
		boolean valueFound = false;
		// Finds the new value among the entry values; a value "2" at index 1 shows entries[1].
		// With no match, returning false rejects the change.
		for (int index = 0; index < values.length; ++index) {
			if (values[index].equals(value)) {
				preference.setSummary(entries[index]);
				valueFound = true;
				break;
			}
		}
		
		return valueFound;
	}
}
