/*
 * On every tap, toggles playback and then shows the controller again with its default timeout.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
  private PlayerControllerView controller;
  
  PlayPauseClickListener(PlayerControllerView controller) {
    this.controller = controller;
  }
  
  @Override
  public final void onClick(View view) {
    this.controller.togglePlayPause();
    this.controller.show(this.controller.defaultTimeout);
  }
}
