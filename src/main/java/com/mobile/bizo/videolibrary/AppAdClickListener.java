/*
 * Starts MoreAppsActivity from the editor with the fade-in and fade-out transition that
 * launchActivity applies when animate is true.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.view.View;

import com.mobile.bizo.moreapps.MoreAppsActivity;

/**
 * The app-ad option opens the cross-promotion screen.
 */
final class AppAdClickListener implements View.OnClickListener {
	private VideoEditor editor;

	AppAdClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		editor.launchActivity(new Intent(editor, MoreAppsActivity.class), true);
	}
}
