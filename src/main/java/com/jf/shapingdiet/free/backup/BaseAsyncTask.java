package com.jf.shapingdiet.free.backup;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.jf.shapingdiet.free.R;

public abstract class BaseAsyncTask extends AsyncTask implements Cancellable {

	private TaskCallback listener;
	private String message;
	private Resources resources;
	private Boolean result;
	/**
	 * Set by subclasses when their work ends; read under this object's lock by awaitFinished.
	 */
	protected volatile boolean finished = false;
	/**
	 * Set by begin() when the work starts; awaitFinished waits only for work that has started.
	 */
	private boolean started = false;
	protected Exception error;
	
	@Override
	protected void onPostExecute(Object result) {
		// Subclasses must return a Boolean from doInBackground.
		this.result = (Boolean) result;
		if (this.listener != null) {
			this.listener.onDone();
		}
		// The listener is dropped after onDone, so it is called at most once per attachment.
		this.listener = null;

	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		// Progress values must be Strings; only the first is used.
		this.message = ((String[]) values)[0];
		if (this.listener != null) {
			this.listener.onProgress(this.message);
		}
	}

	public BaseAsyncTask(Resources resources) {
		this.resources = resources;
		// Shown as the message until the first progress update.
		this.message = this.resources.getString(R.string.please_wait);
	}

	public Boolean getResult() {
		if (this.result != null) {
			return this.result;
		}
		// No result yet, or a null one, reads as false.
		return false;
	}
	
	public String getErrorMessage()
	{
		return this.error.getMessage();
	}

	/**
	 * A newly attached listener is replayed the latest message and, if the task already finished,
	 * onDone.
	 */
	public void setListener(TaskCallback listener) {
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onProgress(this.message);
			if (result != null) {
				this.listener.onDone();
			}
		}
	}
	
	/**
	 * Void listener in case task is cancelled.
	 */
	@Override
	protected void onCancelled()
	{
		this.listener = null;
	}
	
	/**
	 * Called first by the work in the background: false when the task was cancelled before, and
	 * then the work does not run.
	 */
	protected final synchronized boolean begin()
	{
		this.started = !isCancelled();
		return this.started;
	}

	public final void awaitFinished()
	{
		synchronized (this) {
			// Loops until work that has begun sets finished; an interrupt is printed and the wait
			// goes on. A task cancelled before its work began is not waited for.
			while (this.started && !this.finished)
			{
				try {
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
