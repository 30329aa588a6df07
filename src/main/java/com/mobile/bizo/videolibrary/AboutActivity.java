/*
 * About screen: it shows the app name, hooks the more-apps, feedback and privacy-policy rows to
 * their listeners, and mirrors the stored GDPR consent in a toggle. AboutToggleListener passes
 * changes to onToggleChanged, which writes them back. The showOnlyMoreApps extra, false by
 * default, hides the info layout.
 */
package com.mobile.bizo.videolibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mobile.bizo.reversesound.R;

/**
 * About screen: more apps, e-mail feedback, the privacy policy and the personalized-ads consent
 * toggle. With the "showOnlyMoreApps" extra only the more-apps part is shown.
 */
public class AboutActivity extends BaseActivity {
	private CompoundButton toggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the layout is already in place when BaseActivity.onCreate
		// calls setBackgrounds.
		setContentView(R.layout.about);
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.about_appName)).setText(((VideoLibraryApp) getApplication()).getAppName());
		findViewById(R.id.about_moreApps).setOnClickListener(new AboutMoreAppsListener(this));
		findViewById(R.id.about_feedback).setOnClickListener(new EmailFeedbackListener(this));
		findViewById(R.id.about_privacyPolicy).setOnClickListener(new AboutPrivacyPolicyListener(this));

		toggle = (CompoundButton) findViewById(R.id.about_toggle);
		// Checked before the listener is attached, so loading the stored value does not write it
		// back.
		toggle.setChecked(isGDPRAccepted(this));
		toggle.setOnCheckedChangeListener(new AboutToggleListener(this));

		boolean showOnlyMoreApps = getIntent().getBooleanExtra("showOnlyMoreApps", false);
		findViewById(R.id.about_infoLayout).setVisibility(showOnlyMoreApps ? View.GONE : View.VISIBLE);
	}

	final void onToggleChanged() {
		setGDPRAccepted(this, toggle.isChecked());
	}
}
