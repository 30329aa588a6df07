/*
 * Relays Facebook interstitial events to its InterstitialAdManager. It clears the manager's
 * loading flag on error, load and dismissal, and forwards events to any callback stored for the
 * current show.
 */
package com.mobile.bizo.videolibrary;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

final class InterstitialAdEventListener implements com.facebook.ads.InterstitialAdListener {
	private InterstitialAdManager manager;

	InterstitialAdEventListener(InterstitialAdManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onError(Ad ad, AdError error) {
		manager.loading = false;
		if (manager.callback != null) {
			manager.callback.onAdFailedToLoad(manager);
		}
	}

	@Override
	public final void onAdLoaded(Ad ad) {
		manager.loading = false;
		manager.onAdLoaded();
	}

	@Override
	public final void onAdClicked(Ad ad) {
	}

	@Override
	public final void onInterstitialDisplayed(Ad ad) {
		if (manager.callback != null) {
			manager.callback.onAdOpened(manager);
		}
	}

	@Override
	public final void onInterstitialDismissed(Ad ad) {
		// The loading flag has to be cleared first, because loadAd refuses to start while it is
		// set; otherwise the following loadAd could not begin the next ad.
		manager.loading = false;
		if (manager.callback != null) {
			manager.callback.onAdClosed(manager);
		}
		manager.loadAd();
	}

	@Override
	public final void onLoggingImpression(Ad ad) {
	}
}
