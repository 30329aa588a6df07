/*
 * Calls openAboutActivity(true) on the editor on each click.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class MoreAppsClickListener implements View.OnClickListener {
	private VideoEditor editor;

	MoreAppsClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.openAboutActivity(true);
	}
}
