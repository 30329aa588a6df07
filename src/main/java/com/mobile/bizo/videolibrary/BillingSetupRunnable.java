/*
 * When run, refreshes the editor's pro button and then its pro info.
 */
package com.mobile.bizo.videolibrary;

final class BillingSetupRunnable implements Runnable {
	private VideoEditor editor;

	BillingSetupRunnable(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void run() {
		editor.updateProButton();
		editor.updateProInfo();
	}
}
