/*
 * Removes the dialog with id 739323 and then shows the editor's video source choice.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {
	private VideoEditor editor;

	CameraClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onClick(View v) {
		editor.removeDialog(739323);
		editor.showVideoSourceChoice();
	}
}
