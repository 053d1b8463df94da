/*
 * Settings screen that fills the training-cycle multi-select with localized weekday names,
 * starting at the locale's first day of week. It also sets up the target list and offers database
 * backup and restore. Backups are listed by names that are millisecond timestamps, shown as local
 * date text. A TaskProgressDialog runs the tasks and is reattached to the task retained across
 * configuration changes. onTaskStarted reports a task's outcome and reloads the backup list.
 */
package com.jf.shapingdiet.free;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.jf.shapingdiet.free.backup.BaseAsyncTask;
import com.jf.shapingdiet.free.backup.DatabaseLoadTask;
import com.jf.shapingdiet.free.backup.ParameterizedDbTask;
import com.jf.shapingdiet.free.backup.TaskProgressDialog;
import com.jf.shapingdiet.free.backup.TaskStarter;
import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.Messages;
import com.jf.shapingdiet.free.model.DietSettings;
import com.jf.shapingdiet.free.views.MultiSelectListPreference;

import java.util.ArrayList;
import java.util.Calendar;

public class Preferences extends PreferenceActivity implements TaskStarter {
	TaskProgressDialog backupManager;
	private Preference.OnPreferenceChangeListener changeListener = 
		new ListPreferenceChangeListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		
		String[] entries, entryValues;
		{
			
			// Array size is the calendar's largest weekday number, 7 for the Gregorian calendar. k
			// wraps from the length back to 1, so a Monday-first locale gives days 2,3,4,5,6,7,1.
			entries = new String[Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_WEEK)];
			int k = Calendar.getInstance().getFirstDayOfWeek();
			for(int i=0;i<entries.length;i++){
				entries[i] = DateUtils.getDayOfWeekString(k,DateUtils.LENGTH_LONG);
				if(k==entries.length)k=0;
				k++;
			}
			// Values use the same rotation, so entryValues[i] is the Calendar day number for
			// entries[i].
			entryValues = new String[entries.length];
			k = Calendar.getInstance().getFirstDayOfWeek();
			for(int i=0;i<entryValues.length;i++){
				entryValues[i] = k + "";
				if(k==entries.length)k=0;
				k++;
			}
		}
		
		{
			MultiSelectListPreference lp = (MultiSelectListPreference) findPreference("check_training_cycle");

			lp.setEntryValues(entryValues);
			lp.setEntries(entries);
			lp.setSelectedValues("8");
		}
		{
			ListPreference lp = (ListPreference) findPreference("target");
			int index = 0;
			// Default is the first entry of the target array.
			lp.setDefaultValue(getResources().getStringArray(R.array.entries_target_for_diet)[index]);
			lp.setOnPreferenceChangeListener(changeListener);
			// getEntry is null when no stored value matches; the summary is then left as is.
			if (lp.getEntry() != null) 
				lp.setSummary(lp.getEntry());
		}

	
		Preference p = findPreference("make_backup");
		p.setOnPreferenceClickListener(new BackupClickListener(this));
		
		ListPreference lp = (ListPreference) findPreference("make_recovery");
		loadBackupList(lp);
		lp.setOnPreferenceChangeListener(new DatabaseUpdateListener(this));
		this.backupManager = new TaskProgressDialog(this, this);
		// Receives the task returned by onRetainNonConfigurationInstance before recreation, so the
		// dialog rejoins a running task; on first start it is null.
		backupManager.attach(this.getLastNonConfigurationInstance());
	}

	private void loadBackupList(ListPreference lp) {
		ShapingDietDatabase database = new ShapingDietDatabase(this.getApplicationContext());
		// Every name must parse as a long, or Long.parseLong below throws.
		ArrayList<String> fileNames = database.listBackupNames();
		CharSequence[] fileNamesArray = new CharSequence[fileNames.size()];
		fileNames.toArray(fileNamesArray);
		// Restore is disabled when there are no backups.
		lp.setEnabled(fileNamesArray.length > 0);
		fileNames = new ArrayList<String>();
		for (CharSequence name : fileNamesArray) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(name.toString()));
			fileNames.add(c.getTime().toLocaleString() + " ");
		}
		CharSequence[] fileNamesArrayWithDate = new CharSequence[fileNames.size()];
		fileNames.toArray(fileNamesArrayWithDate);
		// Entries show the date text, while values keep the raw names, so the change listener
		// receives the raw name.
		lp.setEntries(fileNamesArrayWithDate);
		lp.setEntryValues(fileNamesArray);
	}
	
	@Override
	protected void onResume() {
		{
			Preference p = (Preference) findPreference("menstruation_cycle");
			// The menstruation cycle setting is enabled only when the stored sex is 1.
			if ( DietSettings.getInstance(this.getApplicationContext()).getSex() == 1){
				p.setEnabled(true);
			} else {
				p.setEnabled(false);
			}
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
			// Unlike the norms screens, no help page is named here.
			this.startActivity(helpIntent);
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handing the task to the framework keeps it alive across recreation for the next
		// instance.
		return this.backupManager.getTask();
	}

	@Override
	public final void onTaskStarted(BaseAsyncTask task) {
		if (task != null) {
			// A cancelled task shows nothing, a failed one shows its error, and a successful one
			// shows a message by task type. The backup list is reloaded in every non-null case, so
			// new backups appear.
			if (task.isCancelled() || !task.getResult()) {
				if (!task.isCancelled()) {
					Messages.showError(this, task.getErrorMessage());
				}
			} else {
				if (task instanceof DatabaseLoadTask) {
					Messages.showMessage(this, R.string.backup_success);
				} else if (task instanceof ParameterizedDbTask) {
					Messages.showMessage(this, R.string.recovery_success);
				}
			}
			ListPreference lp = (ListPreference) findPreference("make_recovery");
			loadBackupList(lp);
		}
	}
}
