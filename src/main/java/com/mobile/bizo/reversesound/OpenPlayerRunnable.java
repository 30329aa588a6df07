/*
 * Opens SoundPlayer for one gallery item, passing its absolute file path under the "videopath"
 * extra and launching it through the gallery with request code 1.
 */
package com.mobile.bizo.reversesound;

import android.content.Intent;

import com.mobile.bizo.videolibrary.GalleryItem;

final class OpenPlayerRunnable implements Runnable {
  private SoundGallery gallery;
  private GalleryItem item;

  OpenPlayerRunnable(SoundGallery gallery, GalleryItem item) {
    this.gallery = gallery;
    this.item = item;
  }

  @Override
  public final void run() {
    Intent intent = new Intent(this.gallery.getApplicationContext(), SoundPlayer.class);
    intent.putExtra("videopath", item.file.getAbsolutePath());
    this.gallery.launchActivityForResult(intent, 1, false);
  }
}
