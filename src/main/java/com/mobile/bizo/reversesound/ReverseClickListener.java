/*
 * Click handler that picks audio with request code 94 and the flag off, which yields a REVERSED
 * ReverseTask.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class ReverseClickListener implements View.OnClickListener { 
  private SoxPlayerActivity activity;
  
  ReverseClickListener(SoxPlayerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    this.activity.pickAudio(false, 94);
  }
}
