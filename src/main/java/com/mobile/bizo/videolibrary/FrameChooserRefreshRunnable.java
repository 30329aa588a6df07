package com.mobile.bizo.videolibrary;

/**
 * Lets startReversal run anywhere a Runnable is accepted.
 */
final class FrameChooserRefreshRunnable implements Runnable {
  private FrameChooser chooser;
  
  FrameChooserRefreshRunnable(FrameChooser chooser) {
    this.chooser = chooser;
  }
  
  @Override
  public final void run() {
    this.chooser.startReversal();
  }
}
