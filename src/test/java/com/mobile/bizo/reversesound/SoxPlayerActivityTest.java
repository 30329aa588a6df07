/*
 * Drives SoxPlayerActivity's buttons by answering each one's audio picker with a two-second tone
 * that sweeps between 300 Hz and 900 Hz, made with sox through OpenAndReverseTest. pick() clicks a
 * button, checks that the chooser wraps an audio GET_CONTENT, feeds the tone back as the result
 * and returns the request code. Each test therefore also pins the code each button uses: 94
 * reverse, 95 waveform, 96 player. Results arrive as text in the test_text view, which the tests
 * poll until it reports success.
 */
package com.mobile.bizo.reversesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The test screen picks a sound for each button and works on it by request code. */
@RunWith(RobolectricTestRunner.class)
public class SoxPlayerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SoxPlayerActivity activity;
    private File tone;

    @Before
    public void setUp() throws Exception {
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SoxPlayerActivity.class).setup().get();
        tone = OpenAndReverseTest.sox(tmp.newFile("tone.wav"), "synth", "2", "sine", "300:900");
    }

    @Test
    public void emptyStartEndReverseWholeFileAndNonNumberIsRefused() throws Exception {
        TextView result = activity.findViewById(R.id.test_text);
        // With the start and end fields left empty, the reverse covers the whole file.
        assertEquals(94, pick(R.id.test_rev));
        String text = OpenAndReverseTest.await(() -> result.getText().toString().contains("Successful?: true")
                ? result.getText().toString() : null);
        // The regex keeps only the text after "Output: " up to the end of that line, which is the
        // reversed file's path.
        File reversed = new File(text.replaceFirst("(?s).*Output: ([^\n]*)\n.*", "$1"));
        // Reversing the whole file keeps its two-second length, within 100 ms.
        assertEquals(2000, RobolectricHost.durationMs(reversed), 100);
        // Falling from 900 Hz to 300 Hz.
        assertEquals(870, OpenAndReverseTest.hz(reversed, 0.2), 60);
        assertEquals(330, OpenAndReverseTest.hz(reversed, 1.8), 60);

        ((EditText) activity.findViewById(R.id.test_end)).setText("1s");
        assertEquals(94, pick(R.id.test_rev));
        assertEquals("Incorrect start/end values", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waveformAndPlayerRequestsWorkOnThePickedFile() throws Exception {
        TextView result = activity.findViewById(R.id.test_text);
        assertEquals(95, pick(R.id.test_waveform));
        // The waveform is made in the background: the main thread has shown nothing yet, then gets it.
        assertFalse(result.getText().toString().contains("Successful?"));
        // The background result arrives through the main thread; await returns once the text
        // reports success.
        OpenAndReverseTest.await(() -> result.getText().toString().contains("Successful?: true") ? result : null);
        // After the pick for request 96, the activity starts SoundPlayer with the tone's path in
        // "videopath".
        assertEquals(96, pick(R.id.test_equalizer));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(tone.getPath(), player.getStringExtra("videopath"));
    }

    /** Clicks the button and answers its audio pick with the tone; gives the request code. */
    private int pick(int buttonId) {
        activity.findViewById(buttonId).performClick();
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the queue means a later getNextStartedActivity sees only what the result
        // handling starts.
        shadowOf(activity).clearNextStartedActivities();
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Joining action and type lets one assertion check both and show both on failure.
        assertEquals(Intent.ACTION_GET_CONTENT + " audio/*", picker.getAction() + " " + picker.getType());
        // The tone comes back as a file URI with RESULT_OK, as a picker's answer would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        return chooser.requestCode;
    }
}
