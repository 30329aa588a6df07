/*
 * Runs when copying the opened video ends. Progress reports mark the copy as running; a good
 * result clears that mark and then either waits while an ad shows or opens the frame chooser.
 */
package com.mobile.bizo.videolibrary;

import com.mobile.bizo.key.TaskListener;
import com.mobile.bizo.key.TaskResult;

/**
 * Receives the copy of the opened video. A good copy opens the frame chooser, or waits in
 * copyResult while an interstitial shows; a failed one shows the opening error.
 */
final class BillingCallback implements TaskListener {
	private VideoEditor editor;

	BillingCallback(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onMovieLoaded(TaskResult result) {
		if (!result.isSuccessful() || !(result.getData() instanceof CopyVideoTask.CopyVideoResult)) {
			editor.showOpenError();
			return;
		}
		CopyVideoTask.CopyVideoResult copyResult = (CopyVideoTask.CopyVideoResult) result.getData();
		// Locked so the copy state and pendingFlag change together with the ad check; the chooser
		// is opened only after the lock is released.
		synchronized (editor.lock) {
			editor.copyInProgress = false;
			editor.copyResult = copyResult;
			if (editor.adShowing) {
				editor.pendingFlag = true;
				return;
			}
		}
		editor.openFrameChooser(copyResult.videoFile.getAbsolutePath(), copyResult);
	}

	@Override
	public final void onProgress(String progressMsg, Integer progress) {
		editor.copyInProgress = true;
	}
}
