/*
 * When playback completes, puts SoundPlayer into its finished state, where the position reads as
 * the full duration, and rewinds its controller to zero.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
  private SoundPlayer player;

  PlayerCompletionListener(SoundPlayer player) {
    this.player = player;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    SoundPlayer.setShowingDuration(this.player, true);
    this.player.controller.seekTo(0);
  }
}
