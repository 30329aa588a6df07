/*
 * Ad manager whose ads are enabled only while UsageManager reports that the full version is not
 * active.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;

import com.mobile.bizo.ads.AdManager;

public final class VideoLibraryAdManager extends AdManager {

  public VideoLibraryAdManager(Context context, String ad_unit_id) {
      super(context, ad_unit_id);
  }

  @Override
  protected final boolean isAdsEnabled() {
      return !UsageManager.isFullVersion(context);
  }
}
