/*
 * Maps the checked radio button to the chooser's reversing mode.
 */
package com.mobile.bizo.reversesound;

import android.widget.RadioGroup;

final class ReversingModeListener implements RadioGroup.OnCheckedChangeListener {
	private PartChooser chooser;

	ReversingModeListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Each of the two named buttons sets its own mode.
		if (checkedId == R.id.mode_orgrev) {
			chooser.reversingMode = PartChooser.ReversingMode.ORIGINAL_REVERSED;
			return;
		}
		if (checkedId == R.id.mode_revorg) {
			chooser.reversingMode = PartChooser.ReversingMode.REVERSED_ORIGINAL;
			return;
		}
		// Any other id falls through to REVERSED. That includes -1, which RadioGroup passes when
		// the selection is cleared.
		chooser.reversingMode = PartChooser.ReversingMode.REVERSED;
	}
}
