/*
 * Turns a touch on the seek view into a seek to the matching fraction of its width.
 */
package com.mobile.bizo.reversesound;

import android.view.MotionEvent;
import android.view.View;

final class SeekTouchListener implements View.OnTouchListener {
	private PartChooser chooser;

	SeekTouchListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		int seekWidth = view.getWidth();
		// A view with no width yet cannot be mapped, so the touch is left unconsumed instead of
		// dividing by zero.
		if (seekWidth <= 0) {
			return false;
		}
		// The fraction is the touch x divided by the width: x = 150 on a 600-pixel view gives
		// 0.25. It is not clamped here, so a drag past an edge yields a value outside 0 to 1.
		PartChooser.seekToFraction(chooser, motionEvent.getX() / seekWidth);
		return true;
	}
}
