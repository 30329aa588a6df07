/*
 * Sets the same flags on the editor's decor view each time it runs.
 */
package com.mobile.bizo.videolibrary;

import android.os.Build;
import android.view.View;

/**
 * Hides the system bars of the main screen.
 */
final class DecorViewRunnable implements Runnable {
	private VideoEditor editor;

	DecorViewRunnable(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void run() {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		// IMMERSIVE_STICKY exists from API 19; older devices get the other flags alone.
		if (Build.VERSION.SDK_INT >= 19) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		editor.getWindow().getDecorView().setSystemUiVisibility(flags);
	}
}
