/*
 * Click handler that picks audio with request code 94 and the flag on, which yields a
 * REVERSED_ORIGINAL ReverseTask.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class ReverseOriginalClickListener implements View.OnClickListener { 
  private SoxPlayerActivity activity;
  
  ReverseOriginalClickListener(SoxPlayerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    this.activity.pickAudio(true, 94);
  }
}
