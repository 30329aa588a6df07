/*
 * When the preview is prepared it is muted, started and paused at once, and then showFrameAt is
 * called with showedFrameTimeMs. Setting previewPrepared first makes FrameChooserErrorListener
 * stop reporting errors.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

final class FrameChooserPreparedListener implements
		MediaPlayer.OnPreparedListener {
	private FrameChooser frameChooser;

	FrameChooserPreparedListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		frameChooser.previewPrepared = true;
		mp.setVolume(0.0f, 0.0f);
		frameChooser.previewView.start();
		frameChooser.previewView.pause();
		frameChooser.showFrameAt(frameChooser.showedFrameTimeMs);
	}
}
