/*
 * Starts reversing the chosen part when a dialog button is clicked, whichever button it is.
 */
package com.mobile.bizo.reversesound;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
	private PartChooser chooser;

	ActionClickListener(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		chooser.startReverse();
	}
}
