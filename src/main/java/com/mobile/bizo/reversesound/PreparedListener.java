/*
 * Runs once the player is prepared. It marks the player ready, seeks to the saved position and
 * resumes playback only if playback was on and the screen is on.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	private PartChooser chooser;

	PreparedListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		// playerReady must be set first, because PositionUpdater reads no position until this flag
		// is true.
		chooser.playerReady = true;
		chooser.seekPreview(chooser.audioPosition);
		if (chooser.playing && chooser.screenOn) {
			chooser.resumePlayback();
		}
	}
}
