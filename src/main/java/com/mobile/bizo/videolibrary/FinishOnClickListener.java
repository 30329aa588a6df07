package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private FrameChooser frameChooser;

	FinishOnClickListener(FrameChooser layout) {
		this.frameChooser = layout;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		frameChooser.finish();
	}
}
