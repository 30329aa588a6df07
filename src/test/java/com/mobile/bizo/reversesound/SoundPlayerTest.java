/*
 * Drives the SoundPlayer activity under Robolectric against a real two-second 440 Hz sine MP3 that
 * the sox command line tool writes before each test, so sox must be on the PATH. Two shadows
 * replace device services: DeviceVisualizer fixes the sampling rate and capture size the
 * visualizer reports, and ScanningMediaScanner answers every scan at once with a fixed media store
 * URI, which the share test then expects in the share intent. Each test opens the activity through
 * open(), which passes the file path as the "videopath" extra and drains the main looper. It then
 * works the controller, dialog or visualizer and checks the player state. The mediaPlayer field is
 * filled by a create listener, so it holds the shadow of the last MediaPlayer made.
 */
package com.mobile.bizo.reversesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnovex.visualizer.VisualizerView;
import com.mobile.bizo.videolibrary.PlayerControllerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SoundPlayerTest.ScanningMediaScanner.class, SoundPlayerTest.DeviceVisualizer.class })
public class SoundPlayerTest {
    /** The device's visualizer: 44.1 kHz sound in captures of 1024 bytes. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected int native_getSamplingRate() {
            // Visualizer.getSamplingRate() reports milliHertz, so 44100000 is the 44.1 kHz that
            // the bin arithmetic in visualizerDrawsBarsFromFftCaptures divides by.
            return 44100000;
        }

        @Implementation
        protected int native_getCaptureSize() {
            // The same 1024 is the divisor in that bin arithmetic; the visualizer test also writes
            // it straight into the shadow's captureSize field.
            return 1024;
        }
    }

    /** The device's media scanner: it reports each scanned file back with a media store URI. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Only a caller that passes a listener gets an answer; the callback runs synchronously
            // and reports only the first path, whatever else the array holds.
            if (callback != null) {
                callback.onScanCompleted(paths[0], Uri.parse("content://media/external/audio/media/7"));
            }
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File sound;
    // After open() this is the shadow of the player the activity created; the error test fires its
    // error listener to force a playback failure.
    private ShadowMediaPlayer mediaPlayer;
    private SoundPlayer activity;

    @Before
    public void setUp() throws Exception {
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
        // Registered before the activity is built, so the player it creates during open() is
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
        // Both this file and the empty one in unreadableFileShowsTheOpeningErrorAndCloses use the
        // RevSound_<number>.mp3 form.
        sound = new File(folder.getRoot(), "RevSound_1700000000000.mp3");
        // With -n sox reads no input and synthesizes two seconds of a 440 Hz sine at 44.1 kHz,
        // mono; inheritIO sends its messages to the test log.
        Process sox = new ProcessBuilder("sox", "-n", "-r", "44100", "-c", "1", sound.getPath(),
                "synth", "2", "sine", "440").inheritIO().start();
        // A non-zero exit means there is no usable file, so setup fails here rather than in a
        // later, harder to read assertion.
        assertEquals(0, sox.waitFor());
    }

    private void open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundPlayer.class);
        intent.putExtra("videopath", file.getPath());
        // setup() runs create, start and resume; the idle then runs work posted during those
        // callbacks before a test inspects the screen.
        activity = Robolectric.buildActivity(SoundPlayer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        // The cast is unchecked: a wrong view type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) activity.findViewById(id);
    }

    @Test
    public void playsSavedSoundLoopingWithControllerShown() {
        open(sound);
        // The expected length comes from RobolectricHost.durationMs on the same file, about 2000
        // ms for this tone.
        long durationMs = RobolectricHost.durationMs(sound);
        assertEquals(durationMs, activity.getDuration());
        assertTrue(activity.isPlaying());
        assertEquals(View.VISIBLE, activity.controller.getVisibility());
        assertEquals(activity.controllerContainer, activity.controller.getParent());
        // The duration label must show the controller's own formatTime of that length, so a change
        // to the formatting shows in both.
        assertEquals(activity.controller.formatTime((int) durationMs),
                ((TextView) view(R.id.player_controller_duration)).getText().toString());

        // Running the clock half a second past the end checks looping: playback is still on and
        // the position has wrapped back below the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(durationMs + 500));
        assertTrue(activity.isPlaying());
        assertTrue(activity.getCurrentPosition() < durationMs);
    }

    @Test
    public void controllerPausesPlaysAndSeeks() {
        open(sound);
        Button play = view(R.id.player_controller_play);
        // Each click toggles: the first pauses and turns the label into the play text, the second
        // resumes and shows the pause text.
        play.performClick();
        assertFalse(activity.isPlaying());
        assertEquals(activity.getString(R.string.player_controller_play), play.getText().toString());
        play.performClick();
        assertTrue(activity.isPlaying());
        assertEquals(activity.getString(R.string.player_controller_pause), play.getText().toString());

        SeekBar seekBar = view(R.id.player_controller_seekbar);
        // The listener is called directly in the order a user drag produces: start tracking, a
        // user-made progress change, then stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // On the 0 to 1000 scale that the error test's end value implies, 750 asks for three
        // quarters: 0.75 × about 2000 ms ≈ 1500 ms, inside the 50 ms tolerance and shown as
        // "0:01".
        listener.onProgressChanged(seekBar, 750, true);
        listener.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getDuration() * 3 / 4, activity.getCurrentPosition(), 50);
        assertEquals("0:01", ((TextView) view(R.id.player_controller_time)).getText().toString());
    }

    @Test
    public void playbackErrorEndsShowingTheFullDuration() {
        open(sound);
        // MEDIA_ERROR_UNKNOWN with extra 0 goes through whatever error listener the activity set
        // on its player.
        mediaPlayer.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isPlaying());
        // After the error the position is pinned to the full duration, the seek bar to its end
        // value 1000, and the time label to the duration label's text.
        assertEquals(activity.getDuration(), activity.getCurrentPosition());
        assertEquals(1000, ((SeekBar) view(R.id.player_controller_seekbar)).getProgress());
        assertEquals(((TextView) view(R.id.player_controller_duration)).getText().toString(),
                ((TextView) view(R.id.player_controller_time)).getText().toString());
    }

    @Test
    public void nextAsksAndYesDeletesTheSoundAndCloses() {
        open(sound);
        view(R.id.player_controller_next).performClick();
        // The latest AlertDialog is the delete confirmation; the exists check before the click
        // shows that nothing is deleted until its positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gallery_delete_confirmation_dialog_message),
                shadowOf(dialog).getMessage().toString());
        assertTrue(sound.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any deletion or finish posted from the button handler before the file and
        // finishing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sound.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previousSharesTheSoundThroughAMediaScan() {
        open(sound);
        // The idle lets work posted after ScanningMediaScanner's callback run before the chooser
        // is read.
        view(R.id.player_controller_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its stream must be the URI the
        // scan returned, not a file URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("content://media/external/audio/media/7"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unreadableFileShowsTheOpeningErrorAndCloses() throws Exception {
        // newFile makes an empty file that the player cannot open, so the activity must toast
        // movie_opening_error and finish.
        File broken = folder.newFile("RevSound_1.mp3");
        open(broken);
        assertEquals(activity.getString(R.string.movie_opening_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visualizerDrawsBarsFromFftCaptures() {
        open(sound);
        VisualizerView view = view(R.id.player_visualizer);
        // VisualizerView keeps its Visualizer in a private field named "visualizer"; reading it by
        // reflection lets the test drive captures through that object's shadow.
        Visualizer visualizer = ReflectionHelpers.getField(view, "visualizer");
        assertNotNull(visualizer);
        // the device's captures: 1000 Hz alone, in the bytes 2k and 2k+1 of its bin k
        ReflectionHelpers.setField(shadowOf(visualizer), "captureSize", 1024);
        // Bin width is 44100 / 1024 ≈ 43.07 Hz, so 1000 Hz falls in bin round(23.22) = 23, and the
        // source writes bytes 46 and 47.
        int bin = Math.round(1000 / (44100f / 1024));
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // The real and imaginary bytes of that bin are both 100; every other byte stays 0,
                // so only one bar should rise.
                fft[2 * bin] = fft[2 * bin + 1] = 100;
                return Visualizer.SUCCESS;
            }
        });
        // triggerDataCapture hands the source's FFT to the view's capture listener before any
        // drawing happens.
        shadowOf(visualizer).triggerDataCapture();
        float[][] lines = new float[1][];
        // The Canvas subclass records the points of the last drawLines call instead of painting,
        // so the bars can be checked as numbers.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1200, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] points, Paint paint) {
                lines[0] = points.clone();
            }
        };
        // Laying out at 1200 by 400 gives the view the height the expected bar tops are computed
        // from.
        view.layout(0, 0, 1200, 400);
        view.draw(canvas);
        // 12 vertical bars from the bottom; the 1000 Hz one (the 7th) rises (100^2 + 100^2) / 32258 of the height
        assertEquals(48, lines[0].length);
        for (int bar = 0; bar < 12; bar++) {
            // Equal x values make each bar vertical, and every bar starts at y = 400, the bottom
            // edge.
            assertEquals(lines[0][bar * 4], lines[0][bar * 4 + 2], 0);
            assertEquals(400, lines[0][bar * 4 + 1], 0);
            // For bar 6, 20000 / 32258 × 400 ≈ 248.0, truncated to 248, so its top is at y = 152;
            // the other bars have zero magnitude and end at the bottom.
            assertEquals(bar == 6 ? 400 - (int) (20000 / 32258.0 * 400) : 400, lines[0][bar * 4 + 3], 0);
        }
    }
}
