/*
 * Click handler that opens the current video in the controller's openTargetApp through the player;
 * nothing happens while no player is attached.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class SpeedClickListener implements View.OnClickListener {
  private PlayerControllerView controller;
  
  SpeedClickListener(PlayerControllerView controller) {
    this.controller = controller;
  }
  
  @Override
  public final void onClick(View view) {
    if(this.controller.player == null) {
      return;
    } else {
      this.controller.player.openInPlayerApp(this.controller.openTargetApp);
    }
  }
}
