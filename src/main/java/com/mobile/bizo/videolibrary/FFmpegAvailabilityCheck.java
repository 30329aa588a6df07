package com.mobile.bizo.videolibrary;

/**
 * Tells whether FFmpeg is available
 */
public interface FFmpegAvailabilityCheck {
	/**
	 * Is FFmpeg available?
	 * @return true if available
	 */
	public boolean isFFmpegAvailable();
}
