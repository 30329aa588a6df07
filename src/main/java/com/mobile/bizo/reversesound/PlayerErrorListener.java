/*
 * On a MediaPlayer error, disables ads in SoundPlayer and returns false, so MediaPlayer goes on to
 * call the completion listener.
 */
package com.mobile.bizo.reversesound;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {  
  private SoundPlayer player;

  PlayerErrorListener(SoundPlayer player) {
    this.player = player;
  }

  @Override
  public final boolean onError(MediaPlayer mediaPlayer, int error, int errorCode) {
    SoundPlayer.setAdsDisabled(this.player, true);
    return false;
  }
}
