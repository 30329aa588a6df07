/*
 * Click listener for the about screen's more-apps row; it starts MoreAppsActivity with the fade
 * transition through BaseActivity.launchActivity.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.view.View;

import com.mobile.bizo.moreapps.MoreAppsActivity;

final class AboutMoreAppsListener implements View.OnClickListener {
	private AboutActivity activity;

	AboutMoreAppsListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.launchActivity(new Intent(activity, MoreAppsActivity.class), true);
	}
}
