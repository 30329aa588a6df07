package com.mobile.bizo.reversesound;

import android.content.DialogInterface;

/**
 * Confirms the reverse action. A long selection may get an extra dialog before reversing starts.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private PartChooser chooser;

	ConfirmClickListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Dismissed first so the dialog closes even when a reverse is already running and nothing
		// else happens.
		dialogInterface.dismiss();
		if (!PartChooser.isReversing()) {
			// Selections at least as long as maxReverseLengthMs() go through the long-selection
			// dialog, but only if shouldShowDialog allows it. Otherwise reversing starts directly.
			if (chooser.endTimeMs - chooser.startTimeMs >= chooser.maxReverseLengthMs()
					&& chooser.shouldShowInfoDialog(PartChooser.LONG_SELECTION_DIALOG)) {
				chooser.showDialog(PartChooser.LONG_SELECTION_DIALOG);
			} else {
				chooser.startReverse();
			}
		}
	}
}
