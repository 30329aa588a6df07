/*
 * Play button handler that does nothing while a reversal is running; otherwise it goes through the
 * chooser's storage-permission step.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	private FrameChooser frameChooser;

	PlayClickListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onClick(View v) {
		if(FrameChooser.isReversing()) {
			return;
		}

		frameChooser.runWithStoragePermission();
	}
}
