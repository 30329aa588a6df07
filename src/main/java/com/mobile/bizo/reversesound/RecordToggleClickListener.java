/*
 * A single button that starts recording when idle and stops it once the recording is more than 500
 * ms old.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class RecordToggleClickListener implements View.OnClickListener {
	private RecordSoundActivity activity;

	RecordToggleClickListener(RecordSoundActivity recordSoundActivity) {
		activity = recordSoundActivity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.recording) {
			activity.startRecording();
		} else if (activity.elapsedMs() > 500) {
			activity.stopRecording();
		}
	}
}
