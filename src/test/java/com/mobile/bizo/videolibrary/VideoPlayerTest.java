/*
 * Robolectric tests of VideoPlayer's playback screen, using a 3 s ffmpeg clip made fresh in each
 * test's temp folder. open() starts the player with the videopath and internalVideo extras.
 * prepared() then sets the shadow VideoView's duration and fires its OnPreparedListener with a
 * real prepared MediaPlayer. Only after that do the tests drive the play button, the seek bar and
 * the completion listener, and check the controls, including across recreate().
 */
package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File video;
    private int durationMs;

    @Before
    public void setUp() throws Exception {
        RobolectricHost.prepare(RuntimeEnvironment.getApplication());
        video = new File(folder.getRoot(), "video_1.mp4");
        // inheritIO shows ffmpeg's own errors in the test log, and a non-zero exit fails setup.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=3:size=160x120:rate=10", "-pix_fmt", "yuv420p", video.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // The real length is later given to the shadow view, so that positions match the file.
        durationMs = (int) RobolectricHost.durationMs(video);
    }

    private ActivityController<VideoPlayer> open(boolean internalVideo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("videopath", video.getPath()).putExtra("internalVideo", internalVideo);
        return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
    }

    /** The device's part: the VideoView prepares the file and learns its length. */
    private VideoView prepared(VideoPlayer activity) throws Exception {
        VideoView view = (VideoView) activity.findViewById(R.id.video);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        shadowOf(view).setDuration(durationMs);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // A MediaPlayer on the same file is prepared so the listener gets a prepared player, as it
        // would on a device.
        mediaPlayer.setDataSource(video.getPath());
        mediaPlayer.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void internalVideoShowsInfoOnceAndKeepsPositionAcrossRecreation() throws Exception {
        ActivityController<VideoPlayer> controller = open(true);
        VideoPlayer activity = controller.get();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.internal_video_dialog_title), shadowOf(info).getTitle().toString());
        // The info dialog is dismissed first. After preparing, an internal video waits for the
        // play button instead of starting.
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VideoView view = prepared(activity);
        assertFalse(view.isPlaying());

        activity.findViewById(R.id.player_play_middle).performClick();
        assertTrue(view.isPlaying());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.player_controller_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // Progress 500 of the bar's 1000 steps maps to half the duration, for example 1500 ms of
        // 3000.
        listener.onProgressChanged(seekBar, 500, true);
        listener.onStopTrackingTouch(seekBar);
        assertEquals(durationMs / 2, view.getCurrentPosition());

        // Recreation keeps both the position and the playing state. The info dialog is not shown
        // again, so the only dialog ever shown is the first one.
        VideoPlayer recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        VideoView restored = (VideoView) recreated.findViewById(R.id.video);
        assertEquals(durationMs / 2, restored.getCurrentPosition());
        assertTrue(restored.isPlaying());
    }

    @Test
    public void plainVideoPlaysAtOnceAndEndsShowingTheFullDuration() throws Exception {
        VideoPlayer activity = open(false).get();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        VideoView view = prepared(activity);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.player_play_middle).getVisibility());

        // Completion is fired with a null player, so the activity must not need that argument.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertFalse(activity.isPlaying());
        assertEquals(View.VISIBLE, activity.controller.getVisibility());
        // At the end the seek bar is at its full 1000 and the time text shows the whole duration
        // in the controller's own format.
        assertEquals(1000, ((SeekBar) activity.findViewById(R.id.player_controller_seekbar)).getProgress());
        assertEquals(activity.controller.formatTime(durationMs),
                ((TextView) activity.findViewById(R.id.player_controller_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_play_middle).getVisibility());
    }
}
