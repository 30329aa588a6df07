/*
 * Sums the deltas of current minus previous and sets the task's audioProgress to that sum over
 * totalProgress, then reports progress. For example, a total of 20 and deltas adding up to 5 give
 * 0.25.
 */
package com.mobile.bizo.videolibrary;

final class TotalProgressListener implements FFmpegProgressListener {
	private EditorTask task;
	private float totalProgress;
	private float doneProgress;

	TotalProgressListener(EditorTask task, float totalProgress) {
		this.task = task;
		this.totalProgress = totalProgress;
		this.doneProgress = 0.0F;
	}

	@Override
	public final void onProgress(float current, float previous) {
		this.doneProgress = this.doneProgress + current - previous;
		this.task.audioProgress = (this.doneProgress / this.totalProgress);
		this.task.reportProgress();
	}
}
