/*
 * Loops a VideoView by rewinding to the start and playing again each time playback completes.
 */
package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
	private VideoView videoView;

	LoopCompletionListener(FrameChooser frameChooser, VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		videoView.seekTo(0);
		videoView.start();
	}
}
