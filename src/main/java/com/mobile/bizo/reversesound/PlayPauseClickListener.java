/*
 * Toggles playback between playing and paused. It does nothing while the player is null, and it
 * refreshes the play button after each toggle.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
	private PartChooser chooser;

	PlayPauseClickListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onClick(View view) {
		if (chooser.player != null) {
			if (chooser.player.isPlaying()) {
				chooser.pausePlayback();
			} else {
				chooser.resumePlayback();
			}
			chooser.updatePlayButton();
		}
	}
}
