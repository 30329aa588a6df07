/*
 * With no player app chosen yet, a click only closes the dialog.
 */
package com.mobile.bizo.videolibrary;

import android.app.Dialog;
import android.view.View;

/**
 * The install dialog's yes: opens the store page of the player app chosen last and closes the
 * dialog.
 */
final class InstallAppClickListener implements View.OnClickListener {
	private VideoPlayer player;
	private Dialog dialog;

	InstallAppClickListener(VideoPlayer player, Dialog dialog) {
		this.player = player;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (player.lastPlayerAppPackage != null) {
			// Launches the app if present, else its store page, handing over the player, the video
			// path and OPEN_RESULT.
			VideoPlayerAppManager.launchOrInstall(player, player.lastPlayerAppPackage,
					player.videoPath, VideoPlayer.OPEN_RESULT);
		}
		// The dialog closes in both cases.
		dialog.dismiss();
	}
}
