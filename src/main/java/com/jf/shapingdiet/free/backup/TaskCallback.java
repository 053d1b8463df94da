package com.jf.shapingdiet.free.backup;

public interface TaskCallback {
	
	/**
	 * Called when the asynchronous task is done.
	 */
	public void onDone();
	/**
	 * Called when the progress of the task changed.
	 */
	public void onProgress(String message);
	/**
	 * Called when the task cannot be cancelled.
	 */
	public void disableCancel();
	
	/**
	 * Signals a database upgrade; TaskProgressDialog then keeps its dialog hidden.
	 */
	public void onUpgradeNeeded();
}
