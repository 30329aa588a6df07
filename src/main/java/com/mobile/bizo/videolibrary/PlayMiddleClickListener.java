/*
 * Starts playback through the player's start method on each click, ignoring the clicked view.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class PlayMiddleClickListener implements View.OnClickListener {
	private VideoPlayer player;

	PlayMiddleClickListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onClick(View v) {
		player.start();
	}
}
