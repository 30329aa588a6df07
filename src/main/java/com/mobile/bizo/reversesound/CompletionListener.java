/*
 * Sets the chooser's restartOnPause flag each time playback completes. Other code reads that flag.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	private PartChooser chooser;

	CompletionListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		chooser.restartOnPause = true;
	}
}
