/*
 * Swallows every playback error by reporting it as handled, so nothing is shown.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

final class IgnoreErrorListener implements MediaPlayer.OnErrorListener {

	IgnoreErrorListener(FrameChooser frameChooser) {
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}
}
