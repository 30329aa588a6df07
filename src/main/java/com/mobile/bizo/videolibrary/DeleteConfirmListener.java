/*
 * Ignores which button was pressed, so it must be attached only to the yes button; all the work is
 * in deleteVideo.
 */
package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

/**
 * The delete confirmation's yes: deletes the file and closes the player.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private VideoPlayer player;

	DeleteConfirmListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.deleteVideo();
	}
}
