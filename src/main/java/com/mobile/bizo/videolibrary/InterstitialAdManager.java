/*
 * Keeps one Facebook interstitial loaded for a placement. Construction starts the first load, and
 * the event listener clears the loading flag and reloads after each dismissal. showFullscreenAd
 * shows the ad only when ads are enabled and one is loaded; otherwise it triggers a new load.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.mobile.bizo.ads.AbstractAdManager;
import com.mobile.bizo.ads.AdCallback;

public class InterstitialAdManager extends AbstractAdManager {
	private Context context;
	private com.facebook.ads.InterstitialAd interstitialAd;
	 AdCallback callback;
	 boolean loading;
	private String placementId;

	public InterstitialAdManager(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
		loadAd();
	}

	@Override
	public synchronized boolean loadAd() {
		// The loading flag prevents overlapping loads, and after onDestroy the null context stops
		// any further loading.
		if (loading || context == null) {
			return false;
		}
		loading = true;
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = new com.facebook.ads.InterstitialAd(context,	placementId);
		interstitialAd.setAdListener(new InterstitialAdEventListener(this));
		interstitialAd.loadAd();
		return true;
	}
	
	@Override
	public boolean isAdReady() {
		try {
			return interstitialAd.isAdLoaded();
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public boolean showFullscreenAd() {
		return showFullscreenAd(null);
	}

	@Override
	public boolean showFullscreenAd(final AdCallback callback) {
		if (!isAdsEnabled()) {
			if (callback != null) {
				callback.onAdsDisabled(this);
			}
			return false;
		}

		if (!isAdReady()) {
			if (callback != null) {
				callback.onAdFailedToLoad(this);
			}
			if (!loading) {
				loadAd();
			}
			return false;
		}
		// The callback is stored only when a show goes ahead, so the event listener reports to the
		// caller of that show.
		this.callback = callback;
		return interstitialAd.show();
	}

	@Override
	public void onDestroy() {	
		context = null;
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		super.onDestroy();
	}
}
