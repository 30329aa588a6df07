package com.mobile.bizo.videolibrary;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
	private VideoEditor editor;

	StartClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.runWithStoragePermission();
	}
}
