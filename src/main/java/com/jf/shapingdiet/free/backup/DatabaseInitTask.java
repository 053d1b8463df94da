/*
 * Opens and then closes the app database on a background thread, returning true on success or
 * false when opening throws, with the exception logged, reported and kept in error for
 * getErrorMessage.
 */
package com.jf.shapingdiet.free.backup;

import android.content.Context;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.LogUtil;

import org.acra.ErrorReporter;

public final class DatabaseInitTask extends BaseAsyncTask
{
	private ShapingDietDatabase database;
	public DatabaseInitTask(Context context)
	{		
		super(context.getResources());
		this.database = new ShapingDietDatabase(context);
	}
	
	@Override
	public void setListener(TaskCallback callback)
	{
		// This runs before the parent's setListener, because that call sends the first progress
		// message; onUpgradeNeeded must come first so a dialog can stay hidden. The task also
		// cannot be cancelled.
		if (callback != null) {
			callback.disableCancel();
			if (this.database.getVersion() == 4)
			{
				callback.onUpgradeNeeded();
			}
		}
		super.setListener(callback);
	}
	
	@Override
	protected Object doInBackground(Object[] params) 
	{
		return openDatabase();
	}
	
	private Boolean openDatabase() 
	{
		try 
		{
			this.database.open();
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			this.error = e;
			e.printStackTrace();
			ErrorReporter.b().a(e);
			return false;
		} finally {			
			this.database.close();
			synchronized (this) {
				this.finished = true;
				this.notifyAll();
			}
		}
		return true;
	}
}
