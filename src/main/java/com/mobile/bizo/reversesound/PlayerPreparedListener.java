/*
 * Once the MediaPlayer is prepared, hands the controller the SoundPlayer to drive, anchors it in
 * the controller container, sets its default show timeout to zero and rewinds it.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {  
  private SoundPlayer player;

  PlayerPreparedListener(SoundPlayer player) {
    this.player = player;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    this.player.controller.setMediaPlayer(this.player);
    this.player.controller.setAnchorView(this.player.controllerContainer);
    this.player.controller.setDefaultShowTimeout(0);
    this.player.controller.seekTo(0);
  }
}
