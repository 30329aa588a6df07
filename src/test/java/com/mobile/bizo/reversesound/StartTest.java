/*
 * Checks that MainActivity comes up under Robolectric inside ReverseSoundApp with its start
 * container visible, at least one start option and the rate and about entries present.
 */
package com.mobile.bizo.reversesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // RobolectricHost.prepare runs on the application Robolectric created, before any activity
        // is built.
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mainScreenComesUpWithStartOptionsAndUpperButtons() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling first lets views filled by posted work be counted; options.getChildCount() > 0
        // requires only one option.
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof ReverseSoundApp);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_startContainer).getVisibility());
        ViewGroup options = (ViewGroup) activity.findViewById(R.id.main_options_container);
        assertTrue(options.getChildCount() > 0);
        assertNotNull(activity.findViewById(R.id.main_rateRoot));
        assertNotNull(activity.findViewById(R.id.main_aboutRoot));
    }
}
