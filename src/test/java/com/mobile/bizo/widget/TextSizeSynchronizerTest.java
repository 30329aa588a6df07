/*
 * Checks that TextSizeSynchronizer gives the views added to it one shared text size. Three
 * single-line labels sit in a row, and only the tall and low ones are synchronized. Once the main
 * looper has run, the label left out of the synchronizer keeps the full size, while the
 * synchronized pair share the low label's reduced size.
 */
package com.mobile.bizo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TextSizeSynchronizerTest {
    private static TextFitTextView label(LinearLayout row, int heightPx) {
        TextFitTextView view = new TextFitTextView(row.getContext());
        view.setMaxLines(1);
        view.setText("LABEL");
        row.addView(view, new LinearLayout.LayoutParams(200, heightPx));
        return view;
    }

    @Test
    public void synchronizedTextsTakeTheSmallestSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        // Robolectric's stand-in font has fixed line metrics: a line fits the tall boxes at any
        // size and never fits the low one, whose text drops to the smallest size.
        TextFitTextView alone = label(row, 200);
        TextFitTextView tall = label(row, 200);
        TextFitTextView low = label(row, 10);
        activity.setContentView(row);
        new TextSizeSynchronizer().addViews(tall, low);
        // Idles the main looper three times, 100 ms each, so posted layout and resize work can run
        // before any size is read.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The test takes 50 sp, converted with scaledDensity, as the largest size a label reaches;
        // at scaledDensity 2 that is 100 px.
        float maxPx = 50f * activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(maxPx, alone.getTextSize(), 0.01f);
        assertTrue(low.getTextSize() < maxPx / 2);
        // On its own the tall label would reach the maximum, as the unsynchronized label does, so
        // matching the low label shows the synchronizer pulled it down.
        assertEquals(low.getTextSize(), tall.getTextSize(), 0.01f);
    }
}
