package com.mobile.bizo.videolibrary;

/**
 * After a low rating the editor asks once more, with the low-rate message.
 */
final class RateListener implements BaseActivity.OnRateListener {
	private VideoEditor editor;

	RateListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onLowRate() {
		if (!editor.isFinishing()) {
			editor.showRateDialog(true);
		}
	}
}
