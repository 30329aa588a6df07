/*
 * Click handler that picks an audio file with request code 96, which SoxPlayerActivity answers by
 * opening SoundPlayer.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class EqualizerClickListener implements View.OnClickListener { 
  private SoxPlayerActivity activity;
  
  EqualizerClickListener(SoxPlayerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    this.activity.pickAudio(false, 96);
  }
}
