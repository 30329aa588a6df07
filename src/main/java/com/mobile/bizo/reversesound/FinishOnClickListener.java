/*
 * Closes the part-chooser screen when a dialog button is clicked, whichever button it is.
 */
package com.mobile.bizo.reversesound;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private PartChooser chooser;

	FinishOnClickListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		chooser.finish();
	}
}
