/*
 * Dialog button handler that finishes the frame chooser activity, whatever button index triggered
 * it.
 */
package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private FrameChooser frameChooser;

	FinishOnClickListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		frameChooser.finish();
	}
}
