/*
 * Robolectric tests that TextFitTextView keeps its maximum size when the text fits and shrinks
 * below it otherwise. fittedSize builds a new view for each call, lays it out in an exact box and
 * returns the resulting size in pixels. Every size the view reports to its listener goes into
 * told, which is shared by all calls within one test, so the list length shows how many reports
 * each layout produced.
 */
package com.mobile.bizo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextFitTextViewTest {
    private final List<Float> told = new ArrayList<>();
    /**
     * The 30 sp limit converted to pixels with scaledDensity, for comparing with getTextSize().
     */
    private final float maxPx = 30 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;

    /** Lays the text out in a width x height box with 10 px padding, at most 30 sp. */
    private float fittedSize(String text, int width, int height) {
        TextFitTextView view = new TextFitTextView(RuntimeEnvironment.getApplication());
        view.setMaxSize(30);
        view.setPadding(10, 10, 10, 10);
        view.setOnTextSizeChangedListener((fitted, size) -> told.add(size));
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The view is laid out twice, yet each view reports only once: two calls give exactly
        // List.of(30f, 30f).
        view.layout(0, 0, width, height);
        view.layout(0, 0, width, height);
        return view.getTextSize();
    }

    @Test
    public void textThatFitsKeepsTheMaxSizeEvenWhenItWrapsBetweenWords() {
        assertEquals(maxPx, fittedSize("Go", 100, 2000), 0.01f);
        assertEquals(maxPx, fittedSize("go go go go go go go go go go go go go go go go go go go go go go go go go go go go go go",
                100, 2000), 0.01f);
        assertEquals(List.of(30f, 30f), told);
    }

    @Test
    public void textThatCannotFitShrinksBelowTheMax() {
        // A word wider than the box within its padding is not broken: the text shrinks.
        assertTrue(fittedSize("w".repeat(90), 100, 2000) < maxPx);
        // So does a line taller than the box within its padding.
        assertTrue(fittedSize("Go", 100, 25) < maxPx);
        // One report per view, and both are below 30.
        assertEquals(2, told.size());
        assertTrue(told.get(0) < 30f && told.get(1) < 30f);
    }
}
