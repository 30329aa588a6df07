/*
 * Cycles through the frame chooser's hints, showing one per message and posting itself again after
 * 8 seconds, so a single message starts an endless rotation.
 */
package com.mobile.bizo.videolibrary;

import android.os.Handler;
import android.os.Message;

final class TextRotationHandler extends Handler {

	private FrameChooser frameChooser;

	TextRotationHandler(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	@Override
	public final void handleMessage(Message msg) {
		String text = frameChooser.hints.get(frameChooser.nextHintIndex);
		if (frameChooser.hints.size() > 1
				|| frameChooser.hintSwitcher.getChildCount() == 0)
			frameChooser.hintSwitcher.setText(text);
		else
			frameChooser.hintSwitcher.setCurrentText(text);
		// The index wraps around: with three hints, index 2 is followed by 0.
		frameChooser.nextHintIndex = (frameChooser.nextHintIndex + 1)
				% frameChooser.hints.size();
		sendEmptyMessageDelayed(0, 8000L);
	}
}
