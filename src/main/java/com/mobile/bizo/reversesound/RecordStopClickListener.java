/*
 * Stops recording on click, but only while a recording is in progress. Taps at any other time are
 * ignored.
 */
package com.mobile.bizo.reversesound;

import android.view.View;

final class RecordStopClickListener implements View.OnClickListener {
	private RecordSoundActivity activity;

	RecordStopClickListener(RecordSoundActivity recordSoundActivity) {
		activity = recordSoundActivity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.recording) {
			activity.stopRecording();
		}
	}
}
