package com.mobile.bizo.videolibrary;

import android.view.View;

final class RateClickListener implements View.OnClickListener {
	private VideoEditor editor;

	RateClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.showRateDialog(false);
	}
}
