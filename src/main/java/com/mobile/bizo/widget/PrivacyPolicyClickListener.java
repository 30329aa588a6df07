package com.mobile.bizo.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.mobile.bizo.common.AppLibraryApp;
import com.mobile.bizo.reversesound.R;

/**
 * Opens the app's privacy policy in a browser, or says that there is none.
 */
final class PrivacyPolicyClickListener implements View.OnClickListener {
	private PrivacyPolicyButton button;

	PrivacyPolicyClickListener(PrivacyPolicyButton button) {
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		Context context = button.getContext();
		String url = ((AppLibraryApp) context.getApplicationContext()).getPrivacyPolicyUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.about_policy_no_browser, Toast.LENGTH_SHORT).show();
		}
	}
}
