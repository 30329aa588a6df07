/*
 * Click handler that picks audio with request code 95, which the activity answers by computing and
 * drawing a waveform.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class WaveformClickListener implements View.OnClickListener { 
  private SoxPlayerActivity activity;
  
  WaveformClickListener(SoxPlayerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    this.activity.pickAudio(false, 95);
  }
}
