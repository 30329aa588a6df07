package com.mobile.bizo.videolibrary;

import android.media.MediaPlayer;

/**
 * At the end the controls show the full duration, and an interstitial may follow.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private VideoPlayer player;

	VideoCompletionListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		player.showingDuration = true;
		player.controller.show(0);
		player.showInterstitialAd();
	}
}
