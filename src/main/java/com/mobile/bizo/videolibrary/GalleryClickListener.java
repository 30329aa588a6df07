/*
 * Closes dialog 739323 first, then asks for any app able to return content of the editor's mime
 * type.
 */
package com.mobile.bizo.videolibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mobile.bizo.reversesound.R;

/**
 * Picks a file of the editor's mime type; the answer comes back as request 1234.
 */
final class GalleryClickListener implements View.OnClickListener {
	private VideoEditor editor;

	GalleryClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onClick(View v) {
		editor.removeDialog(739323);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(editor.getMimeType());
		// OPENABLE limits the choice to items that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			editor.launchActivityForResult(intent, 1234, false);
		} catch (ActivityNotFoundException e) {
			// No app handles the request, so a toast tells the user instead.
			Toast.makeText(editor, R.string.no_file_picker, Toast.LENGTH_LONG).show();
		}
	}
}
