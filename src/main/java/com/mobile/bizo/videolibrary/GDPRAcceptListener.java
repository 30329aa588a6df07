/*
 * Calls the activity's onGDPRAccepted on any click, whichever dialog button it is attached to.
 */
package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class GDPRAcceptListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;

	GDPRAcceptListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.onGDPRAccepted();
	}
}
