/*
 * Passes the ad manager's outcomes to VideoEditor.onAdDismissed: true when the ad closed, false
 * when ads are disabled or fail to load. Opening reports nothing, so the editor hears about an ad
 * that showed only when it closes.
 */
package com.mobile.bizo.videolibrary;

import com.mobile.bizo.ads.AbstractAdManager;

/**
 * Reports the end of the main screen's interstitial, whether it closed or never showed.
 */
final class AdCallback implements com.mobile.bizo.ads.AdCallback {
	private VideoEditor editor;

	AdCallback(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onAdsDisabled(AbstractAdManager manager) {
		editor.onAdDismissed(false);
	}

	@Override
	public final void onAdFailedToLoad(AbstractAdManager manager) {
		editor.onAdDismissed(false);
	}

	@Override
	public final void onAdOpened(AbstractAdManager manager) {
	}

	@Override
	public final void onAdClosed(AbstractAdManager manager) {
		editor.onAdDismissed(true);
	}
}
