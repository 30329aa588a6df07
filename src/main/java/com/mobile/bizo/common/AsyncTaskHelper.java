/*
 * A static helper that starts parameterless AsyncTasks on AsyncTask.THREAD_POOL_EXECUTOR instead
 * of the default serial queue.
 */
package com.mobile.bizo.common;

import android.os.AsyncTask;

public final class AsyncTaskHelper {

	private AsyncTaskHelper() {
	}

	/** Runs the task on the shared thread pool, so it does not wait behind other AsyncTasks. */
	public static void executeAsyncTaskParallel(AsyncTask<Void, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
