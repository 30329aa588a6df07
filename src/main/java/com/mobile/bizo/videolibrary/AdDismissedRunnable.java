/*
 * Runs after the interstitial ends. Under editor.lock it clears adShowing and takes copyResult
 * only if pendingFlag was set, then clears the flag so the result is used once.
 */
package com.mobile.bizo.videolibrary;

/**
 * The interstitial is gone: a copy that finished while it showed now opens the frame chooser.
 */
final class AdDismissedRunnable implements Runnable {
	private VideoEditor editor;

	AdDismissedRunnable(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void run() {
		CopyVideoTask.CopyVideoResult result;
		synchronized (editor.lock) {
			editor.adShowing = false;
			result = editor.pendingFlag ? editor.copyResult : null;
			editor.pendingFlag = false;
		}
		// The frame chooser opens after the lock is released.
		if (result != null) {
			editor.openFrameChooser(result.videoFile.getAbsolutePath(), result);
		}
	}
}
