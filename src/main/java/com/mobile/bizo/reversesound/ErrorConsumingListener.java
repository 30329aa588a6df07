/*
 * Returns true for every player error, so the player does not also report completion.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class ErrorConsumingListener implements MediaPlayer.OnErrorListener {
	ErrorConsumingListener(PartChooser partChooser) {
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int type, int detail) {
		return true;
	}
}
