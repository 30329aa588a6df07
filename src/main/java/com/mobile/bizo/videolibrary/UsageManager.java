/*
 * Combines a progress listener for BatchFrameDumper with static helpers over the private
 * UsagePreferences file. These cover the full-version marker, the processed-movie counter, the
 * FFmpeg download flag and the last pro-reminder date. Every write uses commit, so it is saved
 * synchronously before the method returns.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UsageManager implements FFmpegProgressListener {
	private BatchFrameDumper dumper;

	UsageManager(BatchFrameDumper dumper) {
		this.dumper = dumper;
	}

	@Override
	public final void onProgress(float current, float prev) {
		// Adds only the delta since the previous callback to the dumper's running total, then
		// passes the total and duration on. For example, progress 4 with callback (7,5) gives 6.
		dumper.progress = dumper.progress + current - prev;
		if (dumper.progressListener != null) {
			dumper.progressListener.onProgress(dumper.progress, dumper.getDuration());
		}
	}

	/** The full version is marked by a fixed magic value. */
	public static boolean isFullVersion(Context context) {
		return context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).getInt("fullVersion", 0) == 475931349;
	}
	
	public static void setFullVersion(Context context, boolean fullVersion) {
		context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).edit().putInt("fullVersion", 475931349).commit();
	}
	
	public static int getProcessedMoviesCount(Context context) {
		return context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).getInt("processedMoviesCount", 0);			
	}
	
	/**
	 * A missing count reads as 0, so the first call stores 1.
	 */
	public static void incrementProcessedMovies(Context context) {
		int count = getProcessedMoviesCount(context);
		context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).edit().putInt("processedMoviesCount", count + 1).commit();			
	}
	
	public static boolean isFfmpegDownloaded(Context context) {
		return context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).getBoolean("ffmpegDownloaded", false);
	}

	public static void setFfmpegDownloaded(Context context, boolean ffmpegDownloaded) {
		context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).edit().putBoolean("ffmpegDownloaded", true).commit();
	}
	
	public static void recordProVersionReminder(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).edit();
		Calendar now = Calendar.getInstance();
		// Stored as yyyy-MM-dd in the US locale, the same pattern parseDate reads back, so the
		// time of day is dropped.
		edit.putString("lastProVersionReminderDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime())).commit();		
	}

	public static boolean isProVersionReminderDue(Context context) {
		Calendar last = null;
		// When the stored string can't be parsed, parseDate returns null and no reminder is due.
		last = parseDate(context.getSharedPreferences("UsagePreferences", Activity.MODE_PRIVATE).getString("lastProVersionReminderDate", ""));
		if (last == null) {
			return false;
		}
		Calendar next = last;
		Calendar now = Calendar.getInstance();
		return new DateComparator().compareDays(next, now) >= 0;
	}

	private static Calendar parseDate(String dateString) {
		Calendar result = Calendar.getInstance();
		try {
			result.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString));
		} catch (Exception e) {
			// Any parse failure is logged and mapped to null rather than thrown.
			Log.i("UsageManager", "dateFromString exception: " + e.getMessage());
			return null;
		}
		return result;
	}
}
