/*
 * Turns FFmpeg status lines into progress callbacks, passing each parsed timestamp in seconds
 * together with the previous one, which starts at zero.
 */
package com.mobile.bizo.videolibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FFmpegProgressParser implements FFmpegLineListener {
	private FFmpegProgressListener progressListener;
	private float lastSeconds;
	
	FFmpegProgressParser(FFmpegProgressListener listener) {
		progressListener = listener;
		lastSeconds = 0;
	}
	
	@Override
	public final void onOutputLine(String line) {
		// Only status lines starting with frame or size are parsed; every other line is ignored.
		if(line.startsWith("frame") || line.startsWith("size")) {
			// Calculate current progress
			Pattern timePattern = Pattern.compile("\\stime\\s*\\=\\s*(\\d+):(\\d\\d):(\\d\\d)\\.(\\d\\d)\\s");
			Matcher timeMatcher = timePattern.matcher(line);
			if(timeMatcher.find()) {					
				// Example: " time=00:01:05.50 " gives 0*3600 + 1*60 + 5 + 50/100 = 65.5 seconds.
				float seconds = Integer.parseInt(timeMatcher.group(1))*3600 + Integer.parseInt(timeMatcher.group(2))*60 + Integer.parseInt(timeMatcher.group(3)) + Integer.parseInt(timeMatcher.group(4))/100.0f;
				progressListener.onProgress(seconds, lastSeconds);
				lastSeconds = seconds;	
			}
		}
	}
}
