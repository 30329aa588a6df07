/*
 * Starts from MainActivity, follows its about and more-apps entries into AboutActivity, and works
 * the privacy policy, feedback and consent toggle. openFrom() checks that the click started an
 * intent for AboutActivity and builds the activity from that intent, so the about screen receives
 * exactly what the main screen sent. The package manager gets a browser only midway, so one screen
 * instance shows both the no-browser toast and the opened policy.
 */
package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.mobile.bizo.reversesound.MainActivity;
import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.reversesound.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /** Clicks the main screen's view with this id and opens the about screen it launches. */
    private static AboutActivity openFrom(MainActivity main, int viewId) {
        main.findViewById(viewId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void policyFeedbackAndToggleWorkAndMoreAppsShowsOnlyThem() {
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Opened from the about entry, the screen shows its info layout.
        AboutActivity about = openFrom(main, R.id.main_aboutRoot);
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_infoLayout).getVisibility());

        // No browser: a toast says so. With one, the policy opens in it.
        String url = ((VideoLibraryApp) about.getApplication()).getPrivacyPolicyUrl();
        about.findViewById(R.id.about_privacyPolicy).performClick();
        // With nothing able to resolve the VIEW intent, no activity starts and the toast reports
        // it.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(about.getString(R.string.about_policy_no_browser), ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // The registered intent matches the one the click builds, VIEW on the exact policy URL, so
        // the package manager now resolves it to this browser entry.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        about.findViewById(R.id.about_privacyPolicy).performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());

        about.findViewById(R.id.about_feedback).performClick();
        // The feedback click starts a chooser, and the mail intent is its EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { VideoLibraryApp.getContactEmail() }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the app name in square brackets followed by a space.
        assertEquals("[" + about.getString(R.string.app_name) + "] ", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        View toggle = about.findViewById(R.id.about_toggle);
        // The first click turns GDPR acceptance on as BaseActivity.isGDPRAccepted reads it, and
        // the second turns it off again.
        toggle.performClick();
        assertTrue(BaseActivity.isGDPRAccepted(about));
        toggle.performClick();
        assertFalse(BaseActivity.isGDPRAccepted(about));

        // Opened from the more-apps entry, the same activity hides the info layout.
        assertEquals(View.GONE, openFrom(main, R.id.main_moreApps).findViewById(R.id.about_infoLayout).getVisibility());
    }
}
