package com.mobile.bizo.videolibrary;

/**
 * prev is the time from the previous call, or 0 on the first call. current - prev is the progress
 * since then.
 */
public interface FFmpegProgressListener {
	/**
	 * Called when FFmpeg progress changed
	 * @param current Current time in seconds.
	 * @param prev Previous time in seconds
	 */
	void onProgress(float current, float prev);
}
