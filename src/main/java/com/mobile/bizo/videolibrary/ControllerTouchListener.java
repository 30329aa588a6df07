/*
 * Toggles the player's controller on touch events and ignores everything else about them.
 */
package com.mobile.bizo.videolibrary;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the player screen hides the controls when they are up and shows them otherwise.
 */
final class ControllerTouchListener implements View.OnTouchListener {
	private VideoPlayer player;

	ControllerTouchListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only the down action toggles, so one tap toggles once; with no controller the touch does
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && player.controller != null) {
			if (player.controller.showing) {
				player.controller.hide();
			} else {
				player.controller.show();
			}
		}
		// Returning true consumes every event, so views below get no touch.
		return true;
	}
}
