/*
 * Replays the video from the beginning each time it completes, so it loops for as long as this
 * listener stays attached.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
	private VideoView videoView;

	LoopCompletionListener(PartChooser partChooser, VideoView view) {
		videoView = view;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		videoView.seekTo(0);
		videoView.start();
	}
}
