/*
 * Covers recording end to end: the camera tile on the main screen, the audio permission,
 * RecordSoundActivity's timer and its rule for stopping, and the hand-off of the recorded file to
 * PartChooser. The test reads the output path from the MediaRecorder's shadow and fills it with
 * real AMR-NB audio before stop is pressed. That way the main screen's preparation measures a real
 * length through RobolectricHost and opens the chooser with it.
 */
package com.mobile.bizo.reversesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Recording a sound from the main screen's camera tile. Robolectric's MediaRecorder writes no
 * sound, so the test plays the microphone: it puts an AMR-NB 3gp made with sox/ffmpeg where the recorder
 * writes, as long as the recording ran.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSoundTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
        // Storage permission is granted for every test, while the audio permission is granted or
        // withheld test by test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Start, the source dialog's camera tile and the info dialog's OK: the recording screen opens when granted. */
    private MainActivity openCameraTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each idle lets work posted by the previous step run before the next tap.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.main_startContainer).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_source_camera_layout).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static RecordSoundActivity openRecorder(ShadowActivity.IntentForResult request) {
        // The recorder must be started for a result under this code, because the result is later
        // delivered back with that request.
        assertEquals(1235, request.requestCode);
        assertEquals(RecordSoundActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecordSoundActivity.class, request.intent).setup().get();
    }

    private static void exec(String... command) throws Exception {
        // Output is merged and discarded, so only the exit code counts.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    @Test
    public void recordingFromStartOpensPartChooserWithItsDuration() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = openCameraTile();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        RecordSoundActivity recorder = openRecorder(request);
        TextView time = (TextView) recorder.findViewById(R.id.record_time);

        recorder.findViewById(R.id.record_start).performClick();
        // Moves the looper clock 1250 ms forward, running the timer's updates; the label shows
        // tenths, so 1.25 s reads 00:01.2.
        ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
        assertEquals("00:01.2", time.getText().toString());

        // The microphone's part: 1.2 s of AMR-NB in 3gp, as the recorder was set to write.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "recorder");
        String outputPath = shadowOf(mediaRecorder).getOutputPath();
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadowOf(mediaRecorder).getOutputFormat());
        File amr = new File(tmp.getRoot(), "mic.amr");
        // sox writes a 1.2 s sweep as 8 kHz AMR-NB, then ffmpeg copies that stream unchanged into
        // a 3gp at the recorder's path, where -y overwrites any file already there.
        exec("sox", "-n", "-r", "8000", "-c", "1", "-t", "amr-nb", amr.getPath(), "synth", "1.2", "sine", "300-900");
        exec("ffmpeg", "-v", "error", "-y", "-i", amr.getPath(), "-c", "copy", "-f", "3gp", outputPath);

        recorder.findViewById(R.id.record_stop).performClick();
        // Stop must finish the screen with RESULT_OK and the recorded file's path as its data.
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(outputPath, result.getData().getPath());

        // Hands the result to the main screen, whose preparation runs in the background, so the
        // loop idles for up to 60 s until the chooser is started.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult chooser = null;
        for (long end = System.currentTimeMillis() + 60000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(1236, chooser.requestCode);
        assertEquals(PartChooser.class.getName(), chooser.intent.getComponent().getClassName());
        // The length must match the 1.2 s of audio, within 60 ms.
        assertEquals(1200, chooser.intent.getLongExtra(PartChooser.EXTRA_DURATION_MS, 0), 60);
        assertNotNull(chooser.intent.getDoubleArrayExtra(PartChooser.EXTRA_WAVEFORM_SAMPLES));
    }

    @Test
    public void toggleIgnoresStopBefore500Ms() {
        // Built without an intent, so the toggle is tested on its own.
        RecordSoundActivity recorder = Robolectric.buildActivity(RecordSoundActivity.class).setup().get();
        recorder.findViewById(R.id.record_toggle).performClick();
        assertTrue(recorder.recording);
        // At 400 ms a second toggle is ignored, so recording goes on and the screen stays open.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        recorder.findViewById(R.id.record_toggle).performClick();
        assertTrue(recorder.recording);
        assertFalse(recorder.isFinishing());

        // 200 ms more brings the total to 600 ms, past 500, so the toggle now stops and finishes
        // with RESULT_OK.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        recorder.findViewById(R.id.record_toggle).performClick();
        assertFalse(recorder.recording);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
    }

    @Test
    public void deniedRecordAudioShowsSnackbarTextAndRecordsNothing() {
        MainActivity main = openCameraTile();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Answers the permission request with a refusal.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.permission_record_audio_needed), ShadowToast.getTextOfLatestToast());
        // The only start is the permission request, which Robolectric records as a start for
        // result under the same code, and no recorder follows it.
        assertEquals(asked.requestCode, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
