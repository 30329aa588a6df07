package com.mobile.bizo.videolibrary;

import android.content.Context;

/**
 * The player's interstitial, enabled only in the free version and where the player allows ads.
 */
final class VideoPlayerAdManager extends InterstitialAdManager {
	private Context context;
	private VideoPlayer player;

	VideoPlayerAdManager(Context context, VideoPlayer player, String placementId) {
		super(context, placementId);
		this.context = context;
		this.player = player;
	}

	@Override
	protected final boolean isAdsEnabled() {
		return !UsageManager.isFullVersion(context) && player.isAdAllowed();
	}
}
