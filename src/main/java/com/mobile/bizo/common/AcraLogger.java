/*
 * Keeps a bounded, insertion-ordered copy of custom report data and mirrors each change into
 * ACRA's error reporter while ACRA is running. sendReport then either files a silent report or
 * logs the kept data locally. Every method is synchronized on the logger.
 */
package com.mobile.bizo.common;

import org.acra.ACRA;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom data for crash reports, under keys that start with this logger's prefix, kept in ACRA's
 * ErrorReporter. Where ACRA is not initialised (AppLibraryApp's setting) the data and the reports
 * only go to the local log, so nothing leaves the device.
 */
public class AcraLogger {
	private final String prefix;
	private final LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
	private int maxTotalLength = Integer.MAX_VALUE;
	private int maxValueLength = Integer.MAX_VALUE;

	public AcraLogger(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Values longer than maxValueLength keep only their last maxValueLength characters (logs end
	 * with the error); the oldest entries go once all values exceed maxTotalLength.
	 */
	public synchronized void setMaxCustomDataLength(int maxTotalLength, int maxValueLength) {
		this.maxTotalLength = maxTotalLength;
		this.maxValueLength = maxValueLength;
	}

	public synchronized void putCustomData(String key, Object value) {
		String text = String.valueOf(value);
		if (text.length() > maxValueLength) {
			text = text.substring(text.length() - maxValueLength);
		}
		String fullKey = prefix + key;
		// Removing first moves a reused key to the end of the insertion order, so it counts as
		// newest when trimming.
		data.remove(fullKey);
		data.put(fullKey, text);
		if (ACRA.isInitialised()) {
			ACRA.getErrorReporter().putCustomData(fullKey, text);
		}
		int total = 0;
		for (String v : data.values()) {
			total += v.length();
		}
		// The oldest entries go first. A new value that alone exceeds maxTotalLength is reached
		// last and removed too. For example, with a limit of 100 and values 60, 30 and then 50,
		// only the 60 is dropped.
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		while (total > maxTotalLength && it.hasNext()) {
			Map.Entry<String, String> oldest = it.next();
			total -= oldest.getValue().length();
			it.remove();
			if (ACRA.isInitialised()) {
				ACRA.getErrorReporter().removeCustomData(oldest.getKey());
			}
		}
	}

	/** Sends a report of the throwable, with the custom data, without ending the app. */
	public synchronized void sendReport(Throwable throwable) {
		if (ACRA.isInitialised()) {
			ACRA.getErrorReporter().handleSilentException(throwable);
		} else {
			Log.e("AcraLogger", "report (ACRA off, kept local): " + data, throwable);
		}
	}
}
