package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class ResolutionDialogListener implements DialogInterface.OnClickListener {
	private VideoEditor editor;

	ResolutionDialogListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		editor.launchCamera();
	}
}
