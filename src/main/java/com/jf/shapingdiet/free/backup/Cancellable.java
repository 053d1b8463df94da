package com.jf.shapingdiet.free.backup;

/**
 * BaseAsyncTask meets this through AsyncTask's own isCancelled.
 */
public interface Cancellable {
	/**
	 * Queries the task if it should stop.
	 * 
	 * @return true if the task should stop.
	 */
	public boolean isCancelled();
}
