/*
 * onUnlockFinished always runs first, and the dialog appears only when the flag is false. Any
 * Throwable from showDialog is logged and swallowed, so the code that posted this runnable never
 * sees it.
 */
package com.mobile.bizo.videolibrary;

import android.util.Log;

/**
 * Finishes the unlock step in the activity and shows the unlock confirmation dialog when the flag is false.
 */
final class UnlockDialogRunnable implements Runnable {
	private BaseActivity activity;
	private boolean showUnlockDialog;

	UnlockDialogRunnable(BaseActivity activity, boolean showUnlockDialog) {
		this.activity = activity;
		this.showUnlockDialog = showUnlockDialog;
	}
	
	@Override
	public final void run() {
		activity.onUnlockFinished();
		if (!showUnlockDialog) {
			try {
				// unlock confirmation dialog id
				activity.showDialog(781293);
			} catch (Throwable ex) {
				Log.e("VideoEditor", "Showing unlock confirmation dialog has failed", ex);
			}
		}
	}
}
