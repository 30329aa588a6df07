/*
 * The callback pair that TaskManager both implements internally and forwards to.
 */
package com.mobile.bizo.key;

/**
 * Receives a ListenableTask's progress messages and its final result.
 */
public interface TaskListener {
	void onMovieLoaded(TaskResult result);

	void onProgress(String progressMsg, Integer progress);
}
