/*
 * Stores each thread's progress as progress divided by duration, so 3 of 12 gives 0.25, then asks
 * the task to report overall progress. A zero duration gives an infinite or NaN fraction.
 */
package com.mobile.bizo.videolibrary;

final class ExtractionProgressListener implements ProgressCallback {
	private int threadIndex;
	private EditorTask task;

	ExtractionProgressListener(EditorTask task, int threadIndex) {
		this.task = task;
		this.threadIndex = threadIndex;
	}

	@Override
	public final void onProgress(float progress, float duration) {
		this.task.makeVideoProgressByThread.put(this.threadIndex, progress / duration);
		this.task.reportProgress();
	}
}
