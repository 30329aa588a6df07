/*
 * Opens a chooser for writing a feedback email to the app's contact address, with the subject
 * prefilled as the app label in square brackets. A toast appears when no installed app can handle
 * the request.
 */
package com.mobile.bizo.videolibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class EmailFeedbackListener implements View.OnClickListener{
	private AboutActivity activity;

	EmailFeedbackListener(AboutActivity about){
		this.activity = about;
	}
	
	@Override
	public final void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that can send email.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {((VideoLibraryApp)activity.getApplication()).getContactEmail()});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + activity.getString(activity.getApplicationInfo().labelRes) + "] ");
        try {
            activity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
        	Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
