package com.mobile.bizo.videolibrary;

import android.view.View;

final class ProClickListener implements View.OnClickListener {
	private VideoEditor editor;

	ProClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.showUnlockDialog();
	}
}
