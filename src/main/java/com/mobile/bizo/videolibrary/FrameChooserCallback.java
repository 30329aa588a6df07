/*
 * Receives the outcome of the frame chooser's reversal. On failure it cleans up and reports an
 * error unless the user cancelled, and on success it opens the player on the produced video.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;

final class FrameChooserCallback implements EditorCallback {

	private FrameChooser frameChooser;

	FrameChooserCallback(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void onFailure(Object data) {
		// A null task counts as not cancelled, and the flag is read before abortReversal runs.
		boolean cancelled = FrameChooser.editorTask != null ? FrameChooser.editorTask.isCancelRequested() : false;
		frameChooser.abortReversal();

		if (cancelled) {
			frameChooser.restoreOrientation();

			try {
				frameChooser.trailerView.stopPlayback();
			} catch (Exception e) {
			}
			frameChooser.setLoadingVisible(false);
		} else {
			frameChooser.showReversingError(data);
		}
	}

	@Override
	public final void onVideoReady(String videoPath, boolean internalVideo, Object data) {
		Intent playerIntent = ((VideoLibraryApp) frameChooser
				.getApplication()).createPlayerIntent();

		playerIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Copies every extra from the chooser's own intent first, so the three video-specific
		// extras put afterwards override any entries with the same names.
		playerIntent.putExtras(frameChooser.getIntent());

		playerIntent.putExtra("videopath", videoPath);

		playerIntent.putExtra("internalVideo", internalVideo);

		playerIntent.putExtra("allowframechoosing", true);

		frameChooser.startActivityForResult(playerIntent, 928);

		frameChooser.abortReversal();
		frameChooser.restoreOrientation();
	}
}
