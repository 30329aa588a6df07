/*
 * Robolectric tests of three main-screen behaviours: the PRO purchase option, the rating prompt on
 * back, and a denied storage permission. Each test starts MainActivity through start(), which
 * first backdates the stored first-run time and then drains the main looper so that posted UI work
 * has run. Dialogs are answered through clickLatestDialog, which always acts on the most recently
 * shown AlertDialog, so each click must come right after the dialog it is meant to answer.
 * RobolectricHost.prepare is run on the application before every test, so no test depends on state
 * left by another.
 */
package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.mobile.bizo.billing.BillingStore;
import com.mobile.bizo.reversesound.MainActivity;
import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.reversesound.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenExtrasTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RobolectricHost.prepare(app);
    }

    /**
     * Writes firstAppRunTime as now minus the given seconds (910 gives a time 910 000 ms ago),
     * then builds MainActivity through its full lifecycle. commit() writes synchronously, so the
     * value is stored before the activity can read it.
     */
    private MainActivity start(long secondsSinceFirstRun) {
        app.getSharedPreferences("BaseActivityPreferences", 0).edit()
                .putLong("firstAppRunTime", System.currentTimeMillis() - secondsSinceFirstRun * 1000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, such as dialogs or view updates, before the test looks at
        // the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks one of the DialogInterface BUTTON_* buttons on the newest AlertDialog and idles the
     * looper so the effects of its listener are visible. It returns the dialog so callers can
     * compare it with later ones. It fails with a NullPointerException if no AlertDialog has been
     * shown.
     */
    private static AlertDialog clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void proButtonPurchaseStaysUnpaidUntilPaid() {
        MainActivity activity = start(0);
        // Options come in the order gallery, app ad, pro.
        ViewGroup options = (ViewGroup) activity.findViewById(R.id.main_options_container);
        // The last child is the pro option, given the order above.
        View pro = options.getChildAt(options.getChildCount() - 1);
        pro.performClick();
        // While the store reports unpaid, confirming the purchase ends in the not-completed toast,
        // the full version stays off and the option stays visible.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(UsageManager.isFullVersion(activity));
        assertEquals(View.VISIBLE, pro.getVisibility());

        // Paid (the test's own call): PRO goes and "Full version" shows at once.
        BillingStore.setPaid(VideoLibraryApp.getProVersionKey(), true);
        // The finally puts the paid flag back even if a click throws, so later tests see an unpaid
        // store.
        try {
            pro.performClick();
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        } finally {
            BillingStore.setPaid(VideoLibraryApp.getProVersionKey(), false);
        }
        // The activity read the paid state during the click, so the option stays hidden after the
        // flag has been reset.
        assertEquals(View.GONE, pro.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_proInfo).getVisibility());
        // The rebuilt options keep the gallery option hidden while nothing is saved.
        assertEquals(View.GONE, options.getChildAt(0).getVisibility());
    }

    @Test
    public void backAsksForRatingOnlyAfterFifteenMinutes() {
        // 890 s is just under 15 minutes (900 s), so back finishes the activity with no dialog.
        // The 910 s start below is just over the limit.
        MainActivity early = start(890);
        early.onBackPressed();
        assertTrue(early.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = start(910);
        activity.onBackPressed();
        // The rating dialog takes the back press instead of finishing the activity.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Two stars are a low rating: the dialog asks again, without stars, 2 s later.
        ((RatingBar) content(dialog).getChildAt(1)).setRating(2);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Right after the click the newest dialog is still the first one, because the follow-up is
        // delayed.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Moving the looper clock ahead 2000 ms runs the delayed follow-up.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        AlertDialog lowRate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lowRate != dialog && lowRate.isShowing());
        // One child means only the text, with no RatingBar, by the layout that content() reads.
        assertEquals(1, content(lowRate).getChildCount());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The follow-up's positive button opens the store page for this package with ACTION_VIEW.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // Rated: back leaves from now on.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The rate dialog's own layout: its text, then the stars when it asks for them. */
    private static ViewGroup content(AlertDialog dialog) {
        // The custom view is the frame with id android.R.id.custom. Its first child is the rate
        // layout, so this throws if the dialog has no custom view.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    @Test
    public void deniedStoragePermissionShowsItsTextThenTheSourceChoice() {
        MainActivity activity = start(0);
        // Tapping the start area asks for WRITE_EXTERNAL_STORAGE before anything else.
        activity.findViewById(R.id.main_startContainer).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests on its own, so the test sends the denial
        // using the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.permission_storage_needed), ShadowToast.getTextOfLatestToast());
        // The denial does not stop the flow: the source chooser still shows, recognised by its
        // gallery entry.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.video_source_gallery_layout));
    }
}
