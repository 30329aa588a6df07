package com.mobile.bizo.reversesound;

/**
 * Posted work that stops the activity's audio recording when run.
 */
final class MainActivityRunner implements Runnable {
  private MainActivity activity;

  MainActivityRunner(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.stopAudioRecord();
  }
}
