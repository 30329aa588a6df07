// Stand-in for the maker's ad library: the main-screen fullscreen-ad manager. No ad network is reached, so no ad is
// ever ready; a show reports "ads disabled" or "failed to load" to the callback and returns false.
package com.mobile.bizo.ads;

import android.content.Context;

public class AdManager extends AbstractAdManager {
    protected Context context;

    public AdManager(Context context, String adUnitId) {
        this.context = context;
    }

    @Override
    public boolean loadAd() {
        return false;
    }

    @Override
    public boolean isAdReady() {
        return false;
    }

    @Override
    public boolean showFullscreenAd() {
        return showFullscreenAd(null);
    }

    @Override
    public boolean showFullscreenAd(AdCallback callback) {
        if (callback != null) {
            if (isAdsEnabled()) {
                callback.onAdFailedToLoad(this);
            } else {
                callback.onAdsDisabled(this);
            }
        }
        return false;
    }
}
