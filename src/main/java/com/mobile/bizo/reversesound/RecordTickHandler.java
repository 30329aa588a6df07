/*
 * Refreshes the recording time text on each message and then schedules the next message 50 ms
 * later, so the updates repeat.
 */
package com.mobile.bizo.reversesound;

import android.os.Handler;
import android.os.Message;

final class RecordTickHandler extends Handler {
	private RecordSoundActivity activity;

	RecordTickHandler(RecordSoundActivity recordSoundActivity) {
		super();
		activity = recordSoundActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.updateTimeText();
		// The message code is RecordSoundActivity.recordCount, read fresh on every tick.
		sendEmptyMessageDelayed(RecordSoundActivity.recordCount, 50);
	}
}
