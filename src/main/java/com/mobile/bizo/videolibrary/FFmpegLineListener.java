package com.mobile.bizo.videolibrary;

/**
 * Listener used to listen for FFmpeg output 
 */
public interface FFmpegLineListener {
	/**
	 * Called when line from FFmpeg is read
	 * 
	 * @param line Line of text from FFmpeg
	 */
	void onOutputLine(String line);
}
