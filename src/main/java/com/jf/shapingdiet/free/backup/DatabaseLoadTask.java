package com.jf.shapingdiet.free.backup;

import android.content.Context;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.LogUtil;

import org.acra.ErrorReporter;

public final class DatabaseLoadTask extends BaseAsyncTask
{
	private ShapingDietDatabase database;

	@Override
	protected Object doInBackground(Object[] params) 
	{
		return runLoad();
	}

	public DatabaseLoadTask(Context context)
	{		
		super(context.getResources());
		this.database = new ShapingDietDatabase(context);
		// The database is opened in the constructor, on the creating thread. It is closed in the
		// background once the backup has ended.
		this.database.open();
	}

	private Boolean runLoad() 
	{
		try 
		{
			if (!begin()) return false;
			this.database.createBackup(this);
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			this.error = e;
			e.printStackTrace();
			ErrorReporter.b().a(e);
			return false;
		} finally {
			this.database.close();
			// Set in finally, so awaitFinished returns even after an exception.
			synchronized (this) {
				this.finished = true;
				this.notifyAll();
			}
		}
		return true;
	}
}
