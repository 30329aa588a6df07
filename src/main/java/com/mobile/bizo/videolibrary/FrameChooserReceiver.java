/*
 * Clears the frame chooser's screenOn flag on every broadcast it receives; which broadcasts arrive
 * depends on where the receiver is registered.
 */
package com.mobile.bizo.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FrameChooserReceiver extends BroadcastReceiver {

	private FrameChooser frameChooser;

	FrameChooserReceiver(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		frameChooser.screenOn = false;
	}
}
