/*
 * Click handler that asks the attached player to skip to the next item; it does nothing while the
 * controller has no player.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
  private PlayerControllerView controller;
  
  ForwardClickListener(PlayerControllerView controller) {
    this.controller = controller;
  }
  
  @Override
  public final void onClick(View view) {
    if(this.controller.player == null) {
      return;
    } else {
      this.controller.player.skipToNext();
    }
  }
}
