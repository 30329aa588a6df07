/*
 * Asks the gallery to show its permission-needed snackbar for RECORD_AUDIO, using the localized
 * explanation string as the message.
 */
package com.mobile.bizo.reversesound;

import android.Manifest;

final class RecordPermissionRunnable implements Runnable {

  private SoundGallery gallery;

  RecordPermissionRunnable(SoundGallery soundGallery) {
    this.gallery = soundGallery;
  }

  @Override
  public final void run() {
    this.gallery.showPermissionNeededSnackbar(Manifest.permission.RECORD_AUDIO, this.gallery.getString(R.string.permission_record_audio_needed));
  }
}
