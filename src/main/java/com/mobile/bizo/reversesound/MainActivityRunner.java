package com.mobile.bizo.reversesound;

/**
 * Run once RECORD_AUDIO is granted: opens the activity's recording screen.
 */
final class MainActivityRunner implements Runnable {
  private MainActivity activity;

  MainActivityRunner(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.startAudioRecord();
  }
}
