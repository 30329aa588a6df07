/*
 * Keeps a short-lived per-package record of the video meant for a player app that wasn't
 * installed, so the path can be handed over once that app is installed and started. Records live
 * in VideoPlayerAppManagerPreferences under keys derived from the package name. getStoredPath
 * honours a record for at most 15 minutes after launchOrInstall wrote it.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * A utility class to launch video player apps, or to open them in android market when they are not installed.
 */
public final class VideoPlayerAppManager {
	/**
	 * 15 minutes in milliseconds: 1000 × 60 × 15 = 900000.
	 */
	private static long maxAgeMillis = 1000 * 60 * 15; 
	
	/**
	 * Path and save time use separate keys, so clearLaunchRecord removes both together.
	 */
	private static String pathKey(String packageName) {
		return packageName + "_path";
	}
	
	private static String saveTimeKey(String packageName) {
		return packageName + "_saveTime";
	}
	
	/** Clears a record (if any) about the launch of a specific app with a specific video. */
	public static void clearLaunchRecord(Context context, String packageName) {
		context.getSharedPreferences("VideoPlayerAppManagerPreferences", Activity.MODE_PRIVATE).edit().
				remove(pathKey(packageName)).remove(saveTimeKey(packageName)).commit();
	}
	
	/**
	 * Returns a record (if any) about the launch of a specific app with a specific video.
	 * 
	 * @param packageName android package name of the app in question
	 * @return file path of the video that was launched in that app, or null if there is no such record
	 */
	public static String getStoredPath(Context context, String packageName) {
		String result = null;
		String path = context.getSharedPreferences("VideoPlayerAppManagerPreferences", Activity.MODE_PRIVATE).getString(pathKey(packageName), null);
		if (path != null) {
			long saveTime = context.getSharedPreferences("VideoPlayerAppManagerPreferences", Activity.MODE_PRIVATE).getLong(saveTimeKey(packageName), 0);
			// Expired records are ignored but left in place. For example, a record saved 16
			// minutes ago gives 960000, which exceeds 900000, so null is returned. A path without
			// a save time reads 0 and counts as expired.
			if (System.currentTimeMillis() - saveTime <= maxAgeMillis) {
				result = path;
			}
		}
		return result;
	}

	/**
	 * Execute a PackageManager.getLaunchIntentForPackage call. If it can't be launched, try to open the app in android market.
	 * 
	 * @param packageName android package name of the app in question
	 * @param moviePath movie that was optimized for the app in question
	 * @param requestCode not used; request code 298 is always passed to startActivityForResult
	 * @return true if the app was launched or its android market page was opened; false if it can't be launched and the relevant android market app cannot be resolved.
	 */
	public static boolean launchOrInstall(Activity publisher, String packageName, String moviePath, int requestCode) {
		// Check if it is installed and can be launched
		Intent launchIntent = publisher.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent == null) {
			// It probably isn't installed, try to open android market and record info about the movie to be passed on when the app is launched
			publisher.getSharedPreferences("VideoPlayerAppManagerPreferences", Activity.MODE_PRIVATE).edit().
					putString(pathKey(packageName), moviePath).putLong(saveTimeKey(packageName), System.currentTimeMillis()).commit();
			// The record is written before checking for a store app, so it remains even when false
			// is returned.
			Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)); 
			if (publisher.getPackageManager().queryIntentActivities(result, 0).size() > 0) {
				publisher.startActivityForResult(result, 298);
				return true;
			} else {
				// We couldn't resolve the app installation handler.
			    return false;
			}
		} else {
			// It is installed, launch it
			launchIntent.putExtra("autoloadVideoUri", Uri.fromFile(new File(moviePath)));
			// NEW_TASK with CLEAR_TASK starts the player in a fresh task, replacing any activities
			// it already had open.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			publisher.startActivityForResult(launchIntent, 298);
			return true;
		}
	}

	public static boolean isInstalled(Activity publisher, String packageName) {
		// Same test that launchOrInstall uses: a resolvable launch intent counts as installed.
		return publisher.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}
}
