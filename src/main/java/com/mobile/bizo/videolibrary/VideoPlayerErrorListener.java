/*
 * On any playback error, marks the player's ads as disabled and returns false, so MediaPlayer
 * treats the error as unhandled and calls its OnCompletionListener.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

final class VideoPlayerErrorListener implements MediaPlayer.OnErrorListener {
	private VideoPlayer player;
	
	VideoPlayerErrorListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		player.adsDisabled = true;
		return false;
	}
	
}
