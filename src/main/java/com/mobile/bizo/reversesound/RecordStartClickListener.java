/*
 * Starts recording on click, but only when no recording is in progress, so repeated taps do not
 * start it twice.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class RecordStartClickListener implements View.OnClickListener {
	private RecordSoundActivity activity;

	RecordStartClickListener(RecordSoundActivity recordSoundActivity) {
		activity = recordSoundActivity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.recording) {
			activity.startRecording();
		}
	}
}
