/*
 * Hands each click to the editor's openGallery, which does all the work.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class GalleryOptionClickListener implements View.OnClickListener {
	private VideoEditor editor;

	GalleryOptionClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.openGallery();
	}
}
