/*
 * Click handler that shares the current video with the controller's shareTargetApp through the
 * player; nothing happens while no player is attached.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class VolumeClickListener implements View.OnClickListener {
  private PlayerControllerView controller;
  
  VolumeClickListener(PlayerControllerView controller) {
    this.controller = controller;
  }
  
  @Override
  public final void onClick(View view) {
    if(this.controller.player == null) {
      return;
    } else {
      this.controller.player.shareWithPlayerApp(this.controller.shareTargetApp);
    }
  }
}
