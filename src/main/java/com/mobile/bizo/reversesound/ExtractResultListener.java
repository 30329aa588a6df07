/*
 * Handles the result of reversing a part. On success it applies the output path; on failure it
 * shows an error. The reverse task is cleared either way.
 */
package com.mobile.bizo.reversesound;

final class ExtractResultListener implements ResultCallback {
	private PartChooser chooser;

	ExtractResultListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onResult(ProcessResult result) {
		if (result.successful) {
			// The reversed path is applied before the task is cleared, so the output is in place
			// before the chooser stops treating a reverse as running.
			PartChooser.applyReversedPath(chooser, result.path);
			PartChooser.clearReverseTask();
			return;
		}
		PartChooser.clearReverseTask();
		chooser.showReverseError();
	}
}
