/*
 * Deferred call that loads the given Uri into the editor through loadVideo when it runs.
 */
package com.mobile.bizo.videolibrary;

import android.net.Uri;

final class AutoloadRunnable implements Runnable {
	private VideoEditor editor;
	private Uri uri;

	AutoloadRunnable(VideoEditor editor, Uri uri) {
		this.editor = editor;
		this.uri = uri;
	}

	@Override
	public final void run() {
		editor.loadVideo(uri);
	}
}
