// Stand-in for the maker's ad library: the events an ad manager reports to whoever asked for a fullscreen ad.
package com.mobile.bizo.ads;

public interface AdCallback {
    void onAdsDisabled(AbstractAdManager manager);

    void onAdFailedToLoad(AbstractAdManager manager);

    void onAdOpened(AbstractAdManager manager);

    void onAdClosed(AbstractAdManager manager);
}
