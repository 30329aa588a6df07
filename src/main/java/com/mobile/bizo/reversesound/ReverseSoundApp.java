/*
 * Application class that overrides VideoLibraryApp's three ad id getters with fixed strings, one
 * each for the ad unit, the interstitial and the banner.
 */
package com.mobile.bizo.reversesound;

import com.mobile.bizo.videolibrary.VideoLibraryApp;

/**
 * Application class of the sound app. The ad ids are plain stand-in ids: the ad SDK is a stand-in
 * and no ad loads.
 */
public class ReverseSoundApp extends VideoLibraryApp {

	@Override
	public String getAdUnitId() {
		return "standin-ad-unit";
	}

	@Override
	public String getInterstitialId() {
		return "standin-interstitial";
	}

	@Override
	public String getBannerId() {
		return "standin-banner";
	}
}
