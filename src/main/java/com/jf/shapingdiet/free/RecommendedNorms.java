/*
 * Preference screen with sex and physical-activity lists that share one change listener. Each
 * list's summary starts as its current entry. The options menu matches the other norms screens,
 * except that calendar and diary use ids 5 and 6.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jf.shapingdiet.free.model.DietSettings;

public class RecommendedNorms extends PreferenceActivity{
	private Preference.OnPreferenceChangeListener changeListener = 
		new RecommendedNormsPreferenceListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.recommended_norms);
	
		{
			ListPreference p = (ListPreference) findPreference("sex");
			p.setOnPreferenceChangeListener(changeListener);
			// getEntry is null when no stored value matches an entry; the summary is then left
			// unchanged.
			if (p.getEntry() != null) p.setSummary(p.getEntry());
		}
		{
			ListPreference p = (ListPreference) findPreference("physical_activity");
			p.setOnPreferenceChangeListener(changeListener);
			if (p.getEntry() != null) p.setSummary(p.getEntry());
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_home)
			.setIcon(R.drawable.ic_menu_home);
		menu.add(0, 2, 0, android.R.string.search_go)
			.setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 3, 0, R.string.help)
			.setIcon(R.drawable.ic_menu_help);
		if (DietSettings.getInstance(this.getApplicationContext()).hasValidProfile()) {
			// Ids here are 5 and 6, not 4 and 5; the switch below matches these.
			menu.add(0, 5, 0, R.string.calendar)
				.setIcon(R.drawable.ic_menu_calendar);
			menu.add(0, 6, 0, R.string.diary)
				.setIcon(R.drawable.ic_menu_diary);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent homeIntent = new Intent(this, DietMain.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(homeIntent);
			break;
		case 2:
			this.onSearchRequested();
			break;
		// Handled whenever selected, although the item exists only with a valid profile.
		case 5:
			Intent calendarIntent = new Intent(this, CalendarActivity.class);
			calendarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(calendarIntent);
			break;
		case 6:
			Intent diaryIntent = new Intent(this, FoodDiary.class);
			diaryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(diaryIntent);
			break;
		case 3:
			Intent helpIntent = new Intent(this, Help.class);
			helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Help opens on its "norms" page, the same page PersonalNorms uses.
			helpIntent.putExtra("page", "norms");
			this.startActivity(helpIntent);
			break;
		default:
			// Any other id goes to the superclass.
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
	
	
	
}
