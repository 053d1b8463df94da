/*
 * Shows an indeterminate progress dialog for one BaseAsyncTask and hands the task to the
 * TaskStarter when it is done or cancelled. execute registers itself as the callback before
 * starting the task, so the first progress message opens the dialog. getTask detaches the callback
 * and attach registers it again, so a running task can be handed over and reconnected.
 */
package com.jf.shapingdiet.free.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jf.shapingdiet.free.model.LogUtil;

public final class TaskProgressDialog implements DialogInterface.OnCancelListener, TaskCallback {

	private final ProgressDialog dialog;
	private BaseAsyncTask task;
	private final TaskStarter listener;
	private boolean showDialog = true;

	public TaskProgressDialog(Context context, TaskStarter listener) {
		this.listener = listener;
		this.dialog = new ProgressDialog(context);
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(true);
		this.dialog.setOnCancelListener(this);
	}

	public void execute(BaseAsyncTask task) {
		this.task = task;
		this.task.setListener(this);
		this.task.execute(new Void[0]);
	}

	@Override
	public void onProgress(String message) {
		// showDialog is false once onUpgradeNeeded has run, so the dialog then stays hidden while
		// its message is still updated.
		if (!this.dialog.isShowing() && this.showDialog) {
			this.dialog.show();
		}
		this.dialog.setMessage(message);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Waits for the finished flag, so the starter only gets the task after its work has
		// stopped; work that has not begun will not run.
		this.task.cancel(true);
		// block until the task has finished its work
		this.task.awaitFinished();
		this.listener.onTaskStarted(this.task);
		this.task = null;
	}

	@Override
	public void onDone() {
		try {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LogUtil.error(e.getCause());
		}

		// The task is cleared after it is handed over, so a later getTask returns null.
		this.listener.onTaskStarted(this.task);
		this.task = null;
	}

	public Object getTask() {
		if (task != null) {
			this.task.setListener(null);
		}
		return this.task;
	}

	public void attach(Object task) {
		if (task instanceof BaseAsyncTask) {
			this.task = (BaseAsyncTask) task;
			this.task.setListener(this);
		}
	}

	@Override
	public void disableCancel() {
		// After this, the dialog can no longer be cancelled, so onCancel does not run.
		this.dialog.setCancelable(false);
	}

	@Override
	public void onUpgradeNeeded() {
		this.showDialog = false;
	}
}
