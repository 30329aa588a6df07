/*
 * A click drops any queued message 0 from the chooser's hint handler and posts a fresh one, so
 * only the new one is pending.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class FrameChooserRestartListener implements View.OnClickListener {
  private FrameChooser chooser;
  
  FrameChooserRestartListener(FrameChooser chooser) {
    this.chooser = chooser;
  }
  
  @Override
  public final void onClick(View view) {
    this.chooser.hintHandler.removeMessages(0);  
    this.chooser.hintHandler.sendEmptyMessage(0);
  }
}
