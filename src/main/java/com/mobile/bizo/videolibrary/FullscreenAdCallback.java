/*
 * Acts only on onAdClosed; every other ad event leaves the player as it is.
 */
package com.mobile.bizo.videolibrary;

import com.mobile.bizo.ads.AbstractAdManager;
import com.mobile.bizo.ads.AdCallback;

/**
 * Brings the controls and the middle play button back once a shown interstitial closes. A failed
 * or disabled ad is handled by showInterstitialAd itself.
 */
final class FullscreenAdCallback implements AdCallback {
	private VideoPlayer player;

	FullscreenAdCallback(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onAdsDisabled(AbstractAdManager manager) {
	}

	@Override
	public final void onAdFailedToLoad(AbstractAdManager manager) {
	}

	@Override
	public final void onAdOpened(AbstractAdManager manager) {
	}

	@Override
	public final void onAdClosed(AbstractAdManager manager) {
		if (player.controller != null) {
			// Timeout 0 keeps the controls up until they are hidden.
			player.controller.show(0);
		}
		player.setButtonsVisible(false);
	}
}
