// Stand-in for the maker's cross-promotion library: the "more apps" screen. Nothing is downloaded, so it lists nothing.
package com.mobile.bizo.moreapps;

import android.app.Activity;
import android.content.Context;

public class MoreAppsActivity extends Activity {
    /** Nothing is downloaded, so the listener is never called. */
    public static void downloadMoreAppsAsync(Context context, Runnable listener) {
    }
}
