/*
 * Click listener that opens the about screen through the editor's openAbout.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {
	private VideoEditor editor;

	AboutClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.openAbout();
	}
}
