/*
 * End-to-end Robolectric tests of the video path, from picking a file to playback. They use real
 * ffmpeg and ffprobe processes on the host to make input clips and to measure the outputs. pick()
 * drives VideoEditor through the storage question, the source dialog and a faked gallery result.
 * openChooser() then waits for the background copy to start FrameChooser and builds that activity
 * from the captured intent. Editing runs off the main thread, so the tests poll with await(),
 * which idles the main looper between sleeps so that results posted back by background tasks get
 * delivered.
 */
package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.reversesound.RobolectricHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * VideoEditor's pick -> CopyVideoTask -> FrameChooser -> EditorTask -> video_*.mp4 -> VideoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {
    /**
     * Holds the generated clips. JUnit deletes its root after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RobolectricHost.prepare(app);
    }

    /** A 2 s, 160x120 moving test pattern whose brightness rises 60 per second, with a tone. */
    private File makeVideo() throws Exception {
        File video = new File(tmp.getRoot(), "v.mp4");
        // The grey filter gives each frame a known mean brightness. At 10 fps, source frame 5 is
        // at 0.5 s and frame 15 at 1.5 s, which bound the 500–1500 ms range cut by the first test.
        // -shortest stops at the end of the shorter input.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10:duration=2,format=gray,geq=lum='p(X,Y)/4+20+60*T'", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", video.getAbsolutePath());
        return video;
    }

    /**
     * Runs a host command with stderr merged into stdout and returns its trimmed output lines. If
     * the exit code is not 0, the test fails with that output as the message. The output is read
     * to its end before waitFor, so a command that fills the pipe buffer cannot block.
     */
    private static List<String> run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line.trim());
        }
        assertEquals(lines.toString(), 0, process.waitFor());
        return lines;
    }

    /** Mean brightness of each frame of the file, in order. */
    private static List<Double> brightness(File video) throws Exception {
        List<Double> values = new ArrayList<>();
        // ffprobe opens the file through the movie source and the signalstats filter and prints
        // one bare YAVG value per decoded frame. Any line that is not a number makes parseDouble
        // throw.
        for (String line : run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + video.getAbsolutePath()
                + ",signalstats", "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0")) {
            values.add(Double.parseDouble(line));
        }
        return values;
    }

    /**
     * Polls up to 2400 times with 50 ms sleeps, about 120 s in all, and idles the main looper on
     * every try. A value counts as done when it is non-null and not Boolean.FALSE, so the same
     * helper works for object suppliers and for boolean conditions. On timeout it throws an
     * AssertionError.
     */
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 2400; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** VideoEditor's screen: start, answer the storage question, gallery, pick the file. */
    private VideoEditor pick(Uri uri, boolean storageGranted) {
        // The answer is set on the shadow application first, so the activity's permission check
        // sees it.
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        VideoEditor editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.main_startContainer).performClick();
        // When storage is denied the activity asks, and the test answers that request with a
        // denial itself.
        if (!storageGranted) {
            ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
            editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
        }
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_source_gallery_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("video/*", request.intent.getType());
        // Returns the Uri as if the gallery had picked it, which starts the copy.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return editor;
    }

    private FrameChooser openChooser(File video) throws Exception {
        VideoEditor editor = pick(Uri.fromFile(video), true);
        // getNextStartedActivity removes each intent it returns, so intents that are not for the
        // chooser are dropped while polling.
        Intent intent = await(() -> {
            Intent next = shadowOf(editor).getNextStartedActivity();
            boolean chooser = next != null && String.valueOf(next.getComponent()).contains("FrameChooser");
            return chooser ? next : null;
        });
        // The extras carry the probed metadata. The duration is allowed 100 ms of slack around the
        // 2 s clip.
        assertEquals(2000, intent.getIntExtra("video_duration_ms", 0), 100);
        assertEquals(160, intent.getIntExtra("video_width", 0));
        assertEquals(120, intent.getIntExtra("video_height", 0));
        return Robolectric.buildActivity(FrameChooser.class, intent).setup().get();
    }

    /** Drags a thumb of the chooser's range bar from one fraction of the range to another. */
    private static void drag(FrameChooser chooser, double from, double to) {
        // Turns a fraction into x = radius + fraction × span, where span is the width less a 12 dp
        // inset at each end. For example, a 300 px bar at density 1 puts 0.25 at 12 + 0.25 × 276 =
        // 81 px. DOWN is sent at from, then MOVE and UP at to, all with the same timestamp.
        View bar = chooser.findViewById(123456);
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float span = bar.getWidth() - 2 * radius;
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            double at = i == 0 ? from : to;
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], (float) (radius + at * span), y, 0));
        }
    }

    private File[] outputs() {
        // Only files named video_*.mp4 count. File.listFiles returns null if the folder does not
        // exist.
        return android.support.c.a.AppFolders.getOutputDir(app).listFiles((dir, name) -> name.matches("video_.*\\.mp4"));
    }

    @Test
    public void pickedVideoIsCutToTheRangeAndOpensInThePlayer() throws Exception {
        File video = makeVideo();
        FrameChooser chooser = openChooser(video);
        drag(chooser, 0, 0.25);
        drag(chooser, 1, 0.75);
        // 0.25 and 0.75 of the 2000 ms clip give 500 and 1500 ms, within 20 ms.
        assertEquals(500, chooser.startTimeMs, 20);
        assertEquals(1500, chooser.endTimeMs, 20);
        chooser.findViewById(R.id.chooser_start).performClick();
        assertTrue(FrameChooser.isReversing());
        // While it runs, EditorTask keeps an alarm that would start the cleanup service if this process died.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The alarm is awaited because the running task sets it.
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(EditorCleanService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The player launch marks the end of editing.
        Intent player = await(() -> shadowOf(chooser).getNextStartedActivity());
        assertEquals(928, shadowOf(chooser).getNextStartedActivityForResult().requestCode);
        assertFalse(FrameChooser.isReversing());
        // By the time the player starts, the alarm has been cancelled and the reversing flag is
        // off.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());

        File[] outputs = outputs();
        assertEquals(1, outputs.length);
        File output = outputs[0];
        assertEquals(output.getAbsolutePath(), player.getStringExtra("videopath"));
        // The thumbnail has the output's name with .jpg in place of .mp4 and must not be empty.
        assertTrue(android.support.c.a.AppFolders.getThumbnailFile(app, output.getName().replace(".mp4", ".jpg")).length() > 0);
        // The 500–1500 ms range gives about 1000 ms, within 150 ms.
        assertEquals(1000, RobolectricHost.durationMs(output), 150);
        // Frames in the code's (forward) order: brightness rises from the range's start to its end.
        List<Double> source = brightness(video);
        List<Double> frames = brightness(output);
        // The parts together hold each frame of the 25 fps output once: 1 s, 25 frames.
        assertEquals(25, frames.size());
        // The first output frame matches source frame 5 and the last matches frame 15. The
        // tolerances allow for re-encoding.
        assertEquals(source.get(5), frames.get(0), 4);
        assertEquals(source.get(15), frames.get(frames.size() - 1), 6);
        // Each frame may be at most 1 below the one before it, which allows for encoder noise
        // while still requiring a rising order.
        for (int i = 1; i < frames.size(); i++) {
            assertTrue(frames.toString(), frames.get(i) >= frames.get(i - 1) - 1);
        }
        // The output must keep an audio stream.
        assertEquals("audio", run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", output.getAbsolutePath()).get(0));

        VideoPlayer playerActivity = Robolectric.buildActivity(VideoPlayer.class, player).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) playerActivity.findViewById(R.id.video));
        assertEquals(output.getAbsolutePath(), videoView.getVideoPath());
        // The player starts the saved file at once.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void longSelectionAsksUntilTurnedOffAndCancelLeavesNoOutput() throws Exception {
        FrameChooser chooser = openChooser(makeVideo());
        View start = chooser.findViewById(R.id.chooser_start);
        start.performClick();
        // Without any drag, start shows the long-movie warning and does not begin editing.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chooser.getString(R.string.long_movie_warning_message), shadowOf(warning).getMessage().toString());
        assertFalse(FrameChooser.isReversing());
        ((CheckBox) shadowOf(warning).getView()).performClick();
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(FrameChooser.isReversing());

        start.performClick();
        assertTrue(FrameChooser.isReversing());
        // Back while editing asks for confirmation, and the positive button cancels.
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chooser.getString(R.string.editor_cancel_dialog_msg), shadowOf(cancel).getMessage().toString());
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling finishes in the background, so the flag is polled.
        await(() -> !FrameChooser.isReversing());
        // After cancelling, the start layout is back, nothing has been launched, and no output or
        // thumbnail is left.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.chooser_startLayout).getVisibility());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(0, outputs().length);
        assertEquals(0, android.support.c.a.AppFolders.getThumbnailDir(app).list().length);
    }

    @Test
    public void cleanupServiceDeletesTheTempFolderOnlyWhenTheEditorProcessIsGone() {
        File temp = android.support.c.a.AppFolders.getProcessingTempDir(app);
        // frames_0 gives the temp folder some content, so the test can tell whether the folder was
        // deleted.
        assertTrue(new File(temp, "frames_0").mkdirs());
        EditorCleanService service = Robolectric.buildIntentService(EditorCleanService.class).create().get();
        int pid = EditorTask.getProcessId(app);
        // While editorPid is the id of this live process, the service keeps the folder. With pid +
        // 1 it deletes the whole folder.
        service.onHandleIntent(new Intent().putExtra("editorPid", pid));
        assertTrue(temp.exists());
        service.onHandleIntent(new Intent().putExtra("editorPid", pid + 1));
        assertFalse(temp.exists());
    }

    @Test
    public void ffmpegCopyOntoAFullDiskLeavesNoBinaryForLaterRuns() throws Exception {
        // Writes to /dev/full fail as on a full disk.
        File binary = FFmpegManager.getFfmpegFile(app);
        // Removes any binary left from earlier runs, because createSymbolicLink fails if the path
        // exists.
        binary.delete();
        Files.createSymbolicLink(binary.toPath(), new File("/dev/full").toPath());
        assertEquals(FFmpegManager.FFmpegResult.INSTALL_ERROR, FFmpegManager.ensureInstalled(app));
        // NOFOLLOW_LINKS checks the link itself rather than its target, so the failed install must
        // have removed the link.
        assertFalse(Files.exists(binary.toPath(), LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void unreadableFileGivesTheOpeningError() throws Exception {
        // A text file with an .mp4 name. It is tried with storage granted and then denied. Only
        // the denied case adds the permission text to the toast.
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        String error = app.getString(R.string.movie_opening_error);
        for (boolean granted : new boolean[] {true, false}) {
            VideoEditor editor = pick(Uri.fromFile(bad), granted);
            String expected = granted ? error : error + " " + app.getString(R.string.permission_storage_needed);
            await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            // Drains every started intent and checks that none of them starts the chooser.
            for (Intent next; (next = shadowOf(editor).getNextStartedActivity()) != null; ) {
                assertFalse(String.valueOf(next.getComponent()).contains("FrameChooser"));
            }
        }
    }
}
