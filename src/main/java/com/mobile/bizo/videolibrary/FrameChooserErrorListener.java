/*
 * Reports a preview playback error to the user only until the preview has been prepared; after
 * that, errors are only logged.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;
import android.util.Log;

final class FrameChooserErrorListener implements MediaPlayer.OnErrorListener {
	private FrameChooser frameChooser;

	FrameChooserErrorListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		Log.e("FrameChooser", "VideoView error: what=" + what + ", extra="
				+ extra + ", ignore=" + frameChooser.previewPrepared);

		if (!frameChooser.previewPrepared) {
			frameChooser.showValidationError();
		}

		// Returning true marks the error as handled, so VideoView shows no default error dialog.
		return true;
	}
}
