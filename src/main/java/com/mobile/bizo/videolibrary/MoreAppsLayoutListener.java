/*
 * Runs on every layout pass until the icon is measured, then unregisters itself.
 */
package com.mobile.bizo.videolibrary;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the more-apps icon has its size, the label under it gets the same width.
 */
final class MoreAppsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private VideoEditor editor;

	MoreAppsLayoutListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onGlobalLayout() {
		int width = editor.moreAppsIcon.getWidth();
		// Width 0 means not laid out yet; the listener stays registered and tries again.
		if (width <= 0) {
			return;
		}
		editor.moreAppsIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ViewGroup.LayoutParams params = editor.moreAppsLabel.getLayoutParams();
		// Setting params only on change avoids an extra layout pass.
		if (params.width != width) {
			params.width = width;
			editor.moreAppsLabel.setLayoutParams(params);
		}
	}
}
