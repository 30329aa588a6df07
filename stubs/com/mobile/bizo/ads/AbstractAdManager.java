// Stand-in for the maker's ad library: the base of the fullscreen-ad managers, with the activity lifecycle hooks.
package com.mobile.bizo.ads;

public abstract class AbstractAdManager {
    public abstract boolean loadAd();

    public abstract boolean isAdReady();

    public abstract boolean showFullscreenAd();

    public abstract boolean showFullscreenAd(AdCallback callback);

    protected boolean isAdsEnabled() {
        return true;
    }

    public void onAdLoaded() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
