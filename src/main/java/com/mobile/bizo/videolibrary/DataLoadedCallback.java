/*
 * Autoloads the found video only when the editor was not recreated from saved state and is not
 * finishing, so a restored screen keeps its own state.
 */
package com.mobile.bizo.videolibrary;

import android.os.Bundle;

/**
 * A player app shared a video path: it is loaded, but not into a recreated screen.
 */
final class DataLoadedCallback implements VideoPathCallback {
	private VideoEditor editor;
	private Bundle savedInstanceState;

	DataLoadedCallback(VideoEditor editor, Bundle savedInstanceState) {
		this.editor = editor;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public final void onVideoPathFound() {
		if (savedInstanceState == null && !editor.isFinishing()) {
			editor.autoloadVideoIfNeeded();
		}
	}
}
