package com.mobile.bizo.videolibrary;

import android.content.Intent;

final class FrameChooserCallback implements EditorCallback {

	private FrameChooser frameChooser;

	FrameChooserCallback(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onSuccess(Object data) {
		// Cancellation is read before abortReversal runs.
		boolean state = FrameChooser.editorTask != null ? FrameChooser.editorTask.isCancelRequested() : false;
		frameChooser.abortReversal();

		// A cancelled task restores the screen quietly. Otherwise showReversingError receives the
		// data.
		if (state) {
			frameChooser.restoreOrientation();

			try {
				// Stopping the trailer is best effort; any exception is ignored.
				frameChooser.trailerView.stopPlayback();
			} catch (Exception e) {
			}
			frameChooser.setLoadingVisible(false);
		} else {
			frameChooser.showReversingError(data);
		}
	}

	@Override
	public final void onMessage(String videoPath, boolean loop, Object data) {
		FrameChooser lastChooser = frameChooser;
		Intent frameChooserIntent = ((VideoLibraryApp) lastChooser
				.getApplication()).createPlayerIntent();

		frameChooserIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The chooser's own extras are copied first, then the values below override them.
		frameChooserIntent.putExtras(lastChooser.getIntent());

		frameChooserIntent.putExtra("videopath", videoPath);

		// loop is passed as the internalVideo flag that VideoPlayer reads.
		frameChooserIntent.putExtra("internalVideo", loop);

		frameChooserIntent.putExtra("allowframechoosing", true);

		lastChooser.startActivityForResult(frameChooserIntent, 928);

		frameChooser.abortReversal();
		frameChooser.restoreOrientation();
	}
}
