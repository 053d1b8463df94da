/*
 * Preference screen of four personal-norm sections that share one click listener. Each time the
 * activity resumes, the menstruation section is enabled only when the stored sex is 1, and the "at
 * once" section only when the target is 0. Settings changed while this screen was away are
 * therefore picked up. The options menu offers home, search and help, plus calendar and diary when
 * the profile is valid.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.jf.shapingdiet.free.model.DietSettings;

public class PersonalNorms extends PreferenceActivity {
	/**
	 * One listener instance serves all four section screens.
	 */
	private Preference.OnPreferenceClickListener clickListener = 
		new PersonalNormsBackgroundClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.personal_norms);
	
		{
			PreferenceScreen p = (PreferenceScreen) findPreference("screen_at_once");
			p.setOnPreferenceClickListener(clickListener);
		}
		{
			PreferenceScreen p = (PreferenceScreen) findPreference("screen_per_day");
			p.setOnPreferenceClickListener(clickListener);
		}
		{
			PreferenceScreen p = (PreferenceScreen) findPreference("screen_per_trening_day");
			p.setOnPreferenceClickListener(clickListener);
		}
		{
			PreferenceScreen p = (PreferenceScreen) findPreference("screen_per_menstruation_day");
			p.setOnPreferenceClickListener(clickListener);
		}
	}
	
	@Override
	protected void onResume() {
		{
			PreferenceScreen p = (PreferenceScreen) findPreference("screen_per_menstruation_day");
			p.setEnabled(
					DietSettings.getInstance(this.getApplicationContext()).getSex() == 1);
		}
		{
			PreferenceScreen p = (PreferenceScreen) findPreference("screen_at_once");
			p.setEnabled( DietSettings.getInstance(this.getApplicationContext()).getTarget() == 0);

		}
		
		super.onResume();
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
		// Items 4 and 5 exist only with a valid profile, yet onMenuItemSelected handles their ids
		// unconditionally.
		if (DietSettings.getInstance(this.getApplicationContext()).hasValidProfile()) {
			menu.add(0, 4, 0, R.string.calendar)
				.setIcon(R.drawable.ic_menu_calendar);
			menu.add(0, 5, 0, R.string.diary)
				.setIcon(R.drawable.ic_menu_diary);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent homeIntent = new Intent(this, DietMain.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing instance and finishes activities
			// above it, rather than stacking a new copy.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(homeIntent);
			break;
		case 2:
			this.onSearchRequested();
			break;
		case 4:
			Intent calendarIntent = new Intent(this, CalendarActivity.class);
			calendarIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(calendarIntent);
			break;
		case 5:
			Intent diaryIntent = new Intent(this, FoodDiary.class);
			diaryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(diaryIntent);
			break;
		case 3:
			Intent helpIntent = new Intent(this, Help.class);
			helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Help opens on its "norms" page.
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
