/*
 * Returns false for every player error, so the player goes on to call its completion listener.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class ErrorPassthroughListener implements MediaPlayer.OnErrorListener {
	ErrorPassthroughListener(PartChooser partChooser) {
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int type, int detail) {
		return false;
	}
}
