/*
 * Dialog button handler that starts the frame chooser's reversal, whatever button index it is
 * attached to.
 */
package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class ConfirmOnClickListener implements DialogInterface.OnClickListener {
	private FrameChooser frameChooser;

	ConfirmOnClickListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		frameChooser.startReversal();
	}
}
