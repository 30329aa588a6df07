package com.mobile.bizo.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
	private VideoPlayer player;

	ScreenOffReceiver(VideoPlayer player) {
		this.player = player;
	}

	/**
	 * Any broadcast it receives clears screenOn; it never sets it back.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		player.screenOn = false;
	}
}
