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
		// background only after createBackup returns normally.
		this.database.open();
	}

	private Boolean runLoad() 
	{
		try 
		{
			this.database.createBackup(this);
			this.database.close();
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			this.error = e;
			e.printStackTrace();
			ErrorReporter.b().a(e);
			return false;
		} finally {
			// Set in finally, so awaitFinished returns even after an exception.
			synchronized (this) {
				this.finished = true;
				this.notifyAll();
			}
		}
		return true;
	}
}
