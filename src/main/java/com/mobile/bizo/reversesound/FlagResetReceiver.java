/*
 * Clears the chooser's screenOn flag on any broadcast it is registered for. PreparedListener reads
 * that flag and will not resume playback while it is false.
 */
package com.mobile.bizo.reversesound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FlagResetReceiver extends BroadcastReceiver {
	private PartChooser chooser;

	FlagResetReceiver(PartChooser partChooser) {
		super();
		chooser = partChooser;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		chooser.screenOn = false;
	}
}
