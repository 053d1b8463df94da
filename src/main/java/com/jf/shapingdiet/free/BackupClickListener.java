/*
 * Starts a backup task on the preferences screen's backupManager when its preference is clicked,
 * and shows any Exception or Error from starting it as an error message before reporting it.
 */
package com.jf.shapingdiet.free;

import android.preference.Preference;

import com.jf.shapingdiet.free.backup.DatabaseLoadTask;
import com.jf.shapingdiet.free.model.Messages;

import org.acra.ErrorReporter;

final class BackupClickListener implements Preference.OnPreferenceClickListener {
	private Preferences preferences;
	
	BackupClickListener(Preferences p){
		preferences = p;
	}
	
  @Override
  public boolean onPreferenceClick(Preference arg0) {
  	try{
  		this.preferences.backupManager
				.execute(new DatabaseLoadTask(preferences.getApplicationContext()));
  	} catch(Exception ce){
			Messages.showError(preferences, ce.getMessage());
			ce.printStackTrace();
			ErrorReporter.b().a(ce);
  	} catch(Error e){
			Messages.showError(preferences, e.getMessage());
			e.printStackTrace();
			ErrorReporter.b().a(e);
  	}
  	
		// Returning true marks the click as handled, even when starting the task failed.
		return true;
  }
}
