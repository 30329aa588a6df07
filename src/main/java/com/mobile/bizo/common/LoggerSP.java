/*
 * A fixed-size, persistent ring of log lines in a private SharedPreferences file. Each call reads
 * the slot index, overwrites that slot with the new line and advances the index in the same edit.
 */
package com.mobile.bizo.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A log of the last lines kept in SharedPreferences, so it outlives the process and can be
 * attached to crash reports. Each line is stored under its own key "line0".."line(N-1)", used
 * round-robin; "next" holds the key index the next line takes.
 */
public class LoggerSP {
	private static final String NEXT_KEY = "next";
	private static final String LINE_KEY_PREFIX = "line";
	private final SharedPreferences preferences;
	/**
	 * This must be at least 1, because the next index is taken modulo it; with 3, the slots go
	 * line0, line1, line2, line0.
	 */
	private final int maxLines;

	public LoggerSP(Context context, String preferencesName, int maxLines) {
		this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		this.maxLines = maxLines;
	}

	/** Appends a time-stamped line, overwriting the oldest one once maxLines are kept. */
	public synchronized void log(String message) {
		int next = preferences.getInt(NEXT_KEY, 0);
		// Locale.US keeps the digits and separators fixed whatever the device locale is.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Both values go into one apply, so the line and the index change together; apply writes
		// to disk in the background.
		preferences.edit()
				.putString(LINE_KEY_PREFIX + next, time + " " + message)
				.putInt(NEXT_KEY, (next + 1) % maxLines)
				.apply();
	}
}
