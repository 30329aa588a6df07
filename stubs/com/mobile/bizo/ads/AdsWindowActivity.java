// Stand-in for the maker's ad library: the house-ads window. Nothing is downloaded, so it has nothing to show.
package com.mobile.bizo.ads;

import android.app.Activity;
import android.content.Context;

public class AdsWindowActivity extends Activity {
    /** Nothing is downloaded, so the listener is never called. */
    public static void downloadAdsAsync(Context context, Runnable listener) {
    }
}
