package com.mobile.bizo.videolibrary;

import com.mobile.bizo.reversesound.R;

/**
 * Runs when the storage permission is refused: shows the storage snackbar, then the caller's own
 * refusal callback, if any.
 */
final class StorageDeniedRunnable implements Runnable {
	private BaseActivity activity;
	private Runnable onDenied;

	StorageDeniedRunnable(BaseActivity activity, Runnable onDenied) {
		this.activity = activity;
		this.onDenied = onDenied;
	}

	@Override
	public final void run() {
		activity.showWriteExternalPermissionNeededSnackbar(activity.getString(R.string.permission_storage_needed));
		if (onDenied != null) {
			onDenied.run();
		}
	}
}
