package com.jf.shapingdiet.free.backup;

/**
 * Despite the name, this is called once the task has finished or was cancelled.
 */
public interface TaskStarter
{
	/**
	 * Called when the task has finished or was cancelled.
	 * @param task The task. Has to be cast back to it's class!
	 */
	public void onTaskStarted(BaseAsyncTask task);
}
