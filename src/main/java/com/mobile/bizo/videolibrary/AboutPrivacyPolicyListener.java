/*
 * Opens the application's privacy policy URL in whatever app handles a view intent when the About
 * screen's control is clicked. When no such app exists, it shows a short toast instead.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.mobile.bizo.reversesound.R;

final class AboutPrivacyPolicyListener implements View.OnClickListener {
  private AboutActivity activity;
  
  AboutPrivacyPolicyListener(AboutActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    AboutActivity activity = this.activity;
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(((VideoLibraryApp) activity.getApplication()).getPrivacyPolicyUrl()));
    // resolveActivity returns null when no installed app accepts the intent; starting the intent
    // anyway would throw ActivityNotFoundException.
    if(i.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivity(i);
    } else {
      Toast.makeText(activity, R.string.about_policy_no_browser, Toast.LENGTH_SHORT).show();
    }
  }
}
