/*
 * Drives the app end to end under Robolectric with real sound files. sox makes the tones,
 * MainActivity opens them through the gallery picker, PartChooser selects a part when its seek bar
 * is dragged, and the mode chosen in the reverse dialog produces an mp3 that SoundPlayer opens.
 * The tones sweep in pitch, rising steadily with time, so hz can measure the pitch at a moment of
 * the output and map it back to the source second heard there, which shows whether that stretch
 * was reversed. RobolectricHost answers media lengths through ffprobe, and await idles the main
 * looper while background tasks run.
 */
package com.mobile.bizo.reversesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mobile.bizo.reversesound.PartChooser.ReversingMode;
import com.mobile.bizo.videolibrary.FFmpegManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RobolectricHost.DeviceDialogs.class)
public class OpenAndReverseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openedToneReachesChooserAndEachModeSavesThePartReversed() throws Exception {
        // Rising 300 Hz -> 1200 Hz (300 Hz a second), fading out linearly over its 3 s from full scale.
        IntentForResult open = await(pick(sox(tmp.newFile("tone.wav"), "synth", "3", "sine", "300:1200", "fade", "t", "0", "3", "3",
                "gain", "-n")));
        assertEquals(PartChooser.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1236, open.requestCode);
        assertEquals(3000, open.intent.getLongExtra(PartChooser.EXTRA_DURATION_MS, 0));
        double[] wave = open.intent.getDoubleArrayExtra(PartChooser.EXTRA_WAVEFORM_SAMPLES);
        // 1000 samples over 3 s put index 100 at 0.3 s and index 500 at 1.5 s, so the linear fade
        // from full scale should read about 0.9 and 0.5 there.
        assertEquals(1000, wave.length);
        assertEquals(0.9, wave[100], 0.05);
        assertEquals(0.5, wave[500], 0.05);

        // These are indexed by ReversingMode ordinal, so their order must follow the enum's
        // declaration order.
        int[] modeIds = { R.id.mode_rev, R.id.mode_revorg, R.id.mode_orgrev };
        for (ReversingMode mode : ReversingMode.values()) {
            PartChooser chooser = Robolectric.buildActivity(PartChooser.class, open.intent).setup().get();
            ViewGroup seekParent = chooser.findViewById(R.id.chooser_sekkbar_parent);
            // The seek bar is taken to be the last child of its parent.
            View bar = seekParent.getChildAt(seekParent.getChildCount() - 1);
            // The thumbs are taken as 12 dp at each side, so the track spans width pixels starting
            // at x = thumb, and a time of ms sits at thumb + width * ms / 3000.
            float thumb = 12 * bar.getResources().getDisplayMetrics().density;
            float width = bar.getWidth() - 2 * thumb;
            // The start thumb goes to 1/6 of the track, which is 500 ms of the 3000.
            drag(bar, thumb, thumb + width / 6);
            // Under 1000 ms selected (the thumbs keep 950 ms apart): the short-selection toast.
            drag(bar, thumb + width, thumb + width / 3);
            assertEquals(chooser.getString(R.string.short_movie_warning), ShadowToast.getTextOfLatestToast());
            // The end thumb is picked up where endTimeMs places it and dropped at 2/3 of the
            // track, 2000 ms, leaving a 1.5 s part from 500 to 2000 ms.
            drag(bar, thumb + width * chooser.endTimeMs / 3000, thumb + width * 2 / 3);
            // The 60 ms slack covers times derived from pixel positions.
            assertEquals(500, chooser.startTimeMs, 60);
            assertEquals(2000, chooser.endTimeMs, 60);
            double start = chooser.startTimeMs / 1000.0;
            double end = chooser.endTimeMs / 1000.0;
            double length = end - start;

            // Clearing earlier starts makes the next started activity the player for this mode.
            shadowOf(chooser).clearNextStartedActivities();
            chooser.findViewById(R.id.part_reverse).performClick();
            idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Picks this mode's radio button and confirms it; the reversing then runs off the main
            // thread while await keeps the looper going.
            dialog.findViewById(modeIds[mode.ordinal()]).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent played = await(() -> shadowOf(chooser).getNextStartedActivity());
            assertEquals(SoundPlayer.class.getName(), played.getComponent().getClassName());
            ProgressBar progress = chooser.findViewById(R.id.chooser_loadingProgress);
            // The progress bar must be full by the time the player is started.
            assertEquals(progress.getMax(), progress.getProgress());
            File saved = new File(played.getStringExtra("videopath"));
            assertTrue(saved.getName(), saved.getName().matches("RevSound_.*\\.mp3") && saved.isFile());

            // The task has cleared the prepare folder (a recorded source's home): the chooser is done.
            assertTrue(chooser.isFinishing());
            double total = RobolectricHost.durationMs(saved) / 1000.0;
            // REVERSED gives the reversed part alone and the other modes give the part together
            // with its reversal, so about 1.5 s or 3 s here, allowing 0.15 s of mp3 padding.
            assertEquals(mode.name(), mode == ReversingMode.REVERSED ? length : 2 * length, total, 0.15);
            SoundPlayer player = Robolectric.buildActivity(SoundPlayer.class, played).setup().get();
            idleMainLooper();
            assertTrue(player.isPlaying());
            // The player must be playing and must report the same length that ffprobe reads, since
            // RobolectricHost supplies it.
            assertEquals(RobolectricHost.durationMs(saved), player.getDuration());
            // Near each end of each half, the tone's pitch tells which second of the part is heard there. Each mp3
            // pass pads a few hundredths of a second, hence the halves are taken from the real length and 60 Hz
            // (0.2 s of the sweep) are allowed.
            double half = mode == ReversingMode.REVERSED ? total : total / 2;
            for (double t : new double[] { 0.2, half - 0.2, half + 0.2, 2 * half - 0.2 }) {
                // Times past the end are skipped; in REVERSED, where half equals total, both later
                // points fall beyond it.
                if (t < total) {
                    boolean firstHalf = t < half;
                    double inHalf = firstHalf ? t : t - half;
                    // ORIGINAL_REVERSED has its reversed stretch in the second half, and the other
                    // modes have it in the first half, so the != flips the test for that mode.
                    boolean reversed = firstHalf != (mode == ReversingMode.ORIGINAL_REVERSED);
                    // In a reversed half, inHalf seconds in plays source second end - inHalf; for
                    // example, 0.2 s into a reversed 0.5 to 2.0 s part is second 1.8, about 300 +
                    // 300 * 1.8 = 840 Hz.
                    double heard = reversed ? end - inHalf : start + inHalf;
                    assertEquals(mode + " at " + t + " s", 300 + 300 * heard, hz(saved, t), 60);
                }
            }
        }
    }

    @Test
    public void selectionOfThreeSecondsOrMoreIsReversedInPartsJoinedLastToFirst() throws Exception {
        // 4 s rising 200 Hz -> 1000 Hz: over 3 s, so the part is split in three, each reversed, then joined.
        IntentForResult open = await(pick(sox(tmp.newFile("four.wav"), "synth", "4", "sine", "200:1000")));
        // Nothing is dragged, so the selection stays the whole 4 s.
        PartChooser chooser = Robolectric.buildActivity(PartChooser.class, open.intent).setup().get();
        shadowOf(chooser).clearNextStartedActivities();
        chooser.findViewById(R.id.part_reverse).performClick();
        idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mode_rev).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File saved = new File(await(() -> shadowOf(chooser).getNextStartedActivity()).getStringExtra("videopath"));
        assertEquals(4.0, RobolectricHost.durationMs(saved) / 1000.0, 0.25); // each mp3 part pads a little
        for (double t : new double[] { 0.6, 2.05, 3.5 }) { // the middle of each part, away from the joints
            // Reversing each part and joining them last to first equals reversing the whole, so
            // second t plays source second 4 - t at 200 + 200 * (4 - t) = 1000 - 200t Hz; for
            // example, 590 Hz at 2.05 s.
            assertEquals("at " + t + " s", 1000 - 200 * t, hz(saved, t), 60);
        }
    }

    @Test
    public void trimCommandWritesOnlyThePartBetweenItsBounds() throws Exception {
        File tone = sox(tmp.newFile("sweep.wav"), "synth", "3", "sine", "300:1200");
        File part = new File(tmp.getRoot(), "part.wav");
        // Calls the trim command directly on a 3 s sweep rising 300 Hz each second, keeping 0.5 to
        // 1.5 s of it.
        assertEquals(FFmpegManager.FFmpegResult.SUCCESS, FFmpegCommands.buildTrimCommand(RuntimeEnvironment.getApplication(),
                tone.getPath(), 0.5f, 1.5f, part.getPath(), false, null, null).getResult());
        // The part must last 1 s, within 50 ms.
        assertEquals(1000, RobolectricHost.durationMs(part), 50);
        assertEquals(300 + 300 * 0.7, hz(part, 0.2), 60); // second 0.7 of the sweep
    }

    @Test
    public void unreadableFileShowsOpeningErrorToast() throws Exception {
        File junk = tmp.newFile("junk.mp3");
        // Bytes that are no sound, so ffprobe yields no length and the shadow media player cannot
        // open the file.
        Files.write(junk.toPath(), "not a sound".getBytes());
        Supplier<IntentForResult> started = pick(junk);
        String error = RuntimeEnvironment.getApplication().getString(R.string.movie_opening_error);
        // Waits for the toast text itself, since a failed open starts nothing that could be waited
        // for.
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()) ? error : null);
        assertNull(started.get());
    }

    @Test
    public void longSelectionIsConfirmedAndFailedReverseShowsErrorThatClosesChooser() throws Exception {
        // A 31 s tone is long enough that confirming the whole selection brings up the
        // long-selection warning.
        File sound = sox(tmp.newFile("long.wav"), "synth", "31", "sine", "440");
        IntentForResult open = await(pick(sound));
        PartChooser chooser = Robolectric.buildActivity(PartChooser.class, open.intent).setup().get();
        // The source is deleted once the chooser is open, so the reverse work must fail.
        assertTrue(sound.delete());
        shadowOf(chooser).clearNextStartedActivities();
        chooser.findViewById(R.id.part_reverse).performClick();
        idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        AlertDialog longDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chooser.getString(R.string.long_movie_warning_message),
                shadowOf(longDialog).getMessage().toString());
        longDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The chooser must report that reversing is under way once the long selection is accepted.
        assertTrue(PartChooser.isReversing());
        // The error dialog is told apart from the warning by identity, since each becomes the
        // latest dialog in turn.
        AlertDialog error = await(() -> ShadowDialog.getLatestDialog() != longDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(chooser.getString(R.string.reversing_error), shadowOf(error).getMessage().toString());
        // A failed reverse starts no player.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(chooser.isFinishing());
    }

    /**
     * Opens the sound as the user does: start, storage permission, source dialog, gallery tile, the picker's answer.
     * Gives what MainActivity then starts.
     */
    private static Supplier<IntentForResult> pick(File sound) {
        // Storage permission is granted before MainActivity is built, so the flow runs with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_startContainer).performClick();
        idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_source_gallery_layout).performClick();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        // The picker answers with a file Uri of the sound.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));
        // After this clear, the supplier sees only what MainActivity starts once its background
        // preparation ends, and gives null until then, which await waits through.
        shadowOf(main).clearNextStartedActivities();
        return () -> shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Sends down, move and up events 10 ms apart along the view's vertical middle, carrying the
     * thumb under fromX to toX.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Runs the main looper until the supplier gives something, for up to 60 s of background work. */
    static <T> T await(Supplier<T> result) throws InterruptedException {
        // Checks every 50 ms, and the sleep gives background threads time between idles of the
        // main looper.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idleMainLooper();
            T value = result.get();
            if (value != null) {
                return value;
            }
        }
        // fail throws, so the null return below never reaches a caller.
        fail("timed out");
        return null;
    }

    /** Makes a sound file with sox from nothing (-n) and the given effects: mono, 44.1 kHz. */
    static File sox(File file, String... effects) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("sox", "-n", "-r", "44100", "-c", "1", file.getPath()));
        command.addAll(Arrays.asList(effects));
        // inheritIO sends sox's messages to the test output, and a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    /**
     * The pitch in the 0.2 s around second t of the file, from the zero crossings of the samples ffmpeg decodes (sox's
     * mp3 decoder loses sync where joined parts meet).
     */
    static double hz(File file, double t) throws Exception {
        // Decodes the 0.2 s from t - 0.1 to mono 16-bit big-endian samples on stdout, the byte
        // order readShort expects.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(), "-ss", String.valueOf(t - 0.1),
                "-t", "0.2", "-ac", "1", "-f", "s16be", "-").start();
        DataInputStream in = new DataInputStream(new BufferedInputStream(process.getInputStream()));
        int crossings = 0;
        try {
            // Counts sign changes between neighbouring samples until the stream ends.
            for (short previous = in.readShort(), sample;; previous = sample) {
                sample = in.readShort();
                crossings += (previous < 0) != (sample < 0) ? 1 : 0;
            }
        } catch (EOFException end) {
            // A sine crosses zero twice per cycle, so cycles are crossings / 2 over 0.2 s; 168
            // crossings give 84 cycles, 420 Hz, and the integer division drops an odd leftover
            // crossing.
            return crossings / 2 / 0.2;
        }
    }
}
