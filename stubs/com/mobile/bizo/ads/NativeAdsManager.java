// Stand-in for the maker's ad library: the native-ads data source. Nothing is downloaded, so no native ad is offered.
package com.mobile.bizo.ads;

import android.content.Context;

public class NativeAdsManager {
    public NativeAdsManager(Context context, int configVersion, String[] configUrls) {
    }

    /** Nothing is downloaded, so the listener is never called. */
    public void downloadDataAsync(Runnable listener) {
    }
}
