/*
 * Ties the controller's seek bar to the player. Touching the bar stops the once-per-second
 * progress loop, dragging seeks live, and releasing the bar restarts the loop.
 */
package com.mobile.bizo.videolibrary;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  private PlayerControllerView controller;
  
  PlayerSeekBarListener(PlayerControllerView controller) {
    this.controller = controller;
  }
  
  public void onStartTrackingTouch(SeekBar bar) {
    // 3600000 ms keeps the controller shown for an hour while the thumb is held.
    this.controller.show(3600000);
    this.controller.dragging = true;
    this.controller.handler.removeMessages(2);
  }
  
  @Override
  public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    if(this.controller.player == null) {
      return;
    } else if(!fromUser) {
      return;
    } else {
      long duration = this.controller.player.getDuration();
      // Progress counts thousandths of the duration: a progress of 250 on a 120000 ms video seeks
      // to 30000 ms. Long arithmetic avoids int overflow on long videos.
      long newPosition = (duration * progress) / 1000L;
      this.controller.player.seekTo((int)newPosition);
      
      if(this.controller.currentTimeText != null)
        this.controller.currentTimeText.setText(this.controller.formatTime((int)newPosition));
      
      return;
    }
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar bar) {
    this.controller.dragging = false;
    this.controller.updateProgress();
    this.controller.refreshControls();
    this.controller.show(this.controller.defaultTimeout);
    // ControllerHandler stops rescheduling while dragging, so this message restarts the loop.
    this.controller.handler.sendEmptyMessage(2);
  }
}
