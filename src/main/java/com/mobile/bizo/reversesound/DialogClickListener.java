package com.mobile.bizo.reversesound;

import android.view.View;

/**
 * Opens the reversing-mode dialog unless a reverse is already in progress.
 */
final class DialogClickListener implements View.OnClickListener {
	private PartChooser chooser;

	DialogClickListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onClick(View view) {
		if (!PartChooser.isReversing()) {
			chooser.showDialog(PartChooser.MODE_DIALOG);
		}
	}
}
