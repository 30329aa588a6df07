package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

/**
 * Once the video is prepared, it is fitted to the screen and the controls are attached to it.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private VideoPlayer player;

	VideoPreparedListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		player.resizeVideoView(mp.getVideoWidth(), mp.getVideoHeight());
		player.controller.setMediaPlayer(player);
		player.controller.setAnchorView(player.controllerContainer);
		player.controller.show();
	}
}
