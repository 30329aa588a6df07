package com.mobile.bizo.videolibrary;

/**
 * Lets startReversal run anywhere a Runnable is accepted; a long selection asks first with
 * LONG_MOVIE_WARNING_DIALOG while shouldShowInfoDialog allows it.
 */
final class FrameChooserRefreshRunnable implements Runnable {
  private FrameChooser chooser;
  
  FrameChooserRefreshRunnable(FrameChooser chooser) {
    this.chooser = chooser;
  }
  
  @Override
  public final void run() {
    if (chooser.endTimeMs - chooser.startTimeMs > FrameChooser.MAX_DURATION_NO_WARNING && chooser.shouldShowInfoDialog(FrameChooser.LONG_MOVIE_WARNING_DIALOG)) {
      chooser.showDialog(FrameChooser.LONG_MOVIE_WARNING_DIALOG);
    } else {
      this.chooser.startReversal();
    }
  }
}
