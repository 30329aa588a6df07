/*
 * Starts the application's player activity for one video: the path goes in the "videopath" extra,
 * and the result comes back with request code 1.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;

final class StartVideoPlayerRunnable implements Runnable {
  private GalleryActivity activity;
  private String path;
  
  StartVideoPlayerRunnable(GalleryActivity activity, String path) {
    this.activity = activity;
    this.path = path;
  }
  
  public final void run() {
    Intent intent = ((VideoLibraryApp)this.activity.getApplication()).createPlayerIntent();
    intent.putExtra("videopath", this.path);
    this.activity.launchActivityForResult(intent, 1, false);
  }
}
