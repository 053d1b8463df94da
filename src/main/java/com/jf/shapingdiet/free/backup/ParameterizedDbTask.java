/*
 * Restores a backup described by the query string on a background thread and passes itself to
 * restoreBackup. It returns false when the task was cancelled before its work began or when the
 * restore throws, and then keeps the exception in error.
 */
package com.jf.shapingdiet.free.backup;

import android.content.Context;

import com.jf.shapingdiet.free.database.ShapingDietDatabase;
import com.jf.shapingdiet.free.model.LogUtil;

import org.acra.ErrorReporter;

public final class ParameterizedDbTask extends BaseAsyncTask
{
	private ShapingDietDatabase database;
	private String query;

	@Override
	protected Object doInBackground(Object[] params) 
	{
		return runImport();
	}

	public ParameterizedDbTask(Context context, String query)
	{
		super(context.getResources());
		this.database = new ShapingDietDatabase(context);
		this.query = query;
	}

	private Boolean runImport() 
	{
		try 
		{
			if (!begin()) return false;
			this.database.restoreBackup(this.query, this);
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			this.error = e;
			e.printStackTrace();
			ErrorReporter.b().a(e);
			return false;
		} finally {
			// This runs in finally, so it also runs on the early return and on failure, and a
			// thread in awaitFinished wakes on every path.
			synchronized (this) {
				this.finished = true;
				this.notifyAll();
			}
		}
		return true;
	}
}
