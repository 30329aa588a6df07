/*
 * When run, asks the activity to show the snackbar that requests permission to record audio.
 */
package com.mobile.bizo.reversesound;

final class PermissionSnackbarRunnable implements Runnable {
	private MainActivity activity;

	PermissionSnackbarRunnable(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void run() {
		activity.showPermissionNeededSnackbar("android.permission.RECORD_AUDIO",
				activity.getString(R.string.permission_record_audio_needed));
	}
}
