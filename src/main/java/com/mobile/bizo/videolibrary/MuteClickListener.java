/*
 * Flips the editor's mute state and passes the new value to updateMuteButton.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class MuteClickListener implements View.OnClickListener {
	private VideoEditor editor;

	MuteClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		boolean muted = !editor.isMuted();
		editor.setMuted(muted);
		editor.updateMuteButton(muted);
	}
}
