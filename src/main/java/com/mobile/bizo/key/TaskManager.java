/*
 * Connects one ListenableTask to an activity through an internal forwarder. The forwarder shows a
 * non-cancelable progress dialog for each progress message and passes progress and the result on
 * to the activity's listener. attach always detaches the previous task first, and a delivered
 * result clears the task, so each result arrives once.
 */
package com.mobile.bizo.key;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Runs one ListenableTask for an activity. While a task is attached, its progress message shows
 * in a progress dialog and its result goes to the listener. detach() hands the task back for the
 * next activity instance; a task that finishes meanwhile keeps its result for the next attach.
 */
public class TaskManager {
	private Activity activity;
	private TaskListener listener;
	private ListenableTask task;
	private ProgressDialog progressDialog;
	/**
	 * This is the only listener ever given to tasks. It reads the listener field on each call, so
	 * release silences it.
	 */
	private final TaskListener forwarder = new TaskListener() {
		@Override
		public void onMovieLoaded(TaskResult result) {
			if (task != null) {
				// A kept result delivered on attach must not come again when the task's end runs.
				task.setListener(null);
			}
			task = null;
			dismissProgress();
			if (listener != null) {
				listener.onMovieLoaded(result);
			}
		}

		@Override
		public void onProgress(String progressMsg, Integer progress) {
			showProgress(progressMsg);
			if (listener != null) {
				listener.onProgress(progressMsg, progress);
			}
		}
	};

	public TaskManager(Activity activity, TaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Attaches the task and starts it. */
	public void execute(ListenableTask task) {
		// Attaching before start ensures that no early progress is missed.
		attach(task);
		task.start();
	}

	/** Takes over a task (running or finished); null does nothing. */
	public void attach(ListenableTask task) {
		if (task == null) {
			return;
		}
		detach();
		// The task is stored before setListener because a finished task may report its kept result
		// during that call, and the forwarder must find the task to detach it.
		this.task = task;
		task.setListener(forwarder);
	}

	/** Stops listening to the current task and returns it, or null when there is none. */
	public ListenableTask detach() {
		ListenableTask detached = task;
		task = null;
		if (detached != null) {
			detached.setListener(null);
		}
		dismissProgress();
		return detached;
	}

	/** Detaches and drops the activity and listener. */
	public void release() {
		detach();
		activity = null;
		listener = null;
	}

	@SuppressWarnings("deprecation")
	private void showProgress(String message) {
		// No dialog is shown for a finishing or released activity or for a null message, but the
		// listener still gets the progress.
		if (activity == null || activity.isFinishing() || message == null) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
