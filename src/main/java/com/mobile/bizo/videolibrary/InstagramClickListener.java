/*
 * A null url makes the button inert; otherwise the url is parsed and viewed through the editor.
 */
package com.mobile.bizo.videolibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the page at url; with no url the button does nothing.
 */
final class InstagramClickListener implements View.OnClickListener {
	private VideoEditor editor;
	private String url;

	InstagramClickListener(VideoEditor editor, String url) {
		this.editor = editor;
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		if (url == null) {
			return;
		}
		try {
			editor.launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
		} catch (ActivityNotFoundException e) {
			editor.getLogger().log("InstagramClickListener: no app for " + url);
		}
	}
}
