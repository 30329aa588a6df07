/*
 * Checks the saved-sounds gallery. MainActivity's first option opens SoundGallery, which lists
 * RevSound files from each folder ReverseTask saves to, newest file time first, showing a date
 * taken from each name. A tapped sound opens in SoundPlayer only once the audio permission is
 * held. With nothing saved, the gallery shows its hint and closes.
 */
package com.mobile.bizo.reversesound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoundGalleryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RobolectricHost.prepare(app);
    }

    /**
     * Writes a 0.5 s tone with sox, draining the merged output so the process cannot stall on a
     * full pipe, then sets the file time that the ordering uses.
     */
    private static File sound(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        Process sox = new ProcessBuilder("sox", "-n", file.getAbsolutePath(), "synth", "0.5", "sine", "440")
                .redirectErrorStream(true).start();
        sox.getInputStream().readAllBytes();
        assertEquals(0, sox.waitFor());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static String dateAt(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.gallery_sound_thumb_date)).getText().toString();
    }

    @Test
    public void savedSoundsAreListedNewestFirstWithDatesAndOpenInThePlayer() throws Exception {
        // Sounds in each folder ReverseTask saves to; the order comes from the file times, not the names.
        sound(ReverseTask.getExternalAppDir(app), "RevSound_2024-05-01T10.00.00.mp3", 3_000_000_000_000L);
        // This file has the latest time of the RevSound files, so it must come first even though
        // its name sorts first alphabetically.
        File newest = sound(ReverseTask.getMusicDir(), "RevSound_2023-01-02T10.00.00.mp3", 3_000_000_500_000L);
        sound(ReverseTask.getInternalAppDir(app), "RevSound_2024-07-03T10.00.00.mp3", 2_000_000_000_000L);
        // The latest time of all, but its name lacks the RevSound prefix, so it must not be
        // listed: three entries are expected, not four.
        sound(ReverseTask.getExternalAppDir(app), "other.mp3", 3_000_000_900_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View galleryOption = ((ViewGroup) main.findViewById(R.id.main_options_container)).getChildAt(0);
        assertEquals(View.VISIBLE, galleryOption.getVisibility());
        galleryOption.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SoundGallery.class.getName(), opened.getComponent().getClassName());

        SoundGallery gallery = Robolectric.buildActivity(SoundGallery.class, opened).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.galleryView);
        // Measures and lays out the grid at a fixed 1080 by 1920 so that its child views exist to
        // be read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getChildCount());
        // The dates shown come from the names, so the newest file by time shows the earliest name
        // date.
        assertEquals("2023-01-02", dateAt(grid, 0));
        assertEquals("2024-05-01", dateAt(grid, 1));
        assertEquals("2024-07-03", dateAt(grid, 2));

        // The player's visualizer needs the microphone: refused, the tap explains and opens nothing.
        ShadowActivity shadow = shadowOf(gallery);
        // Tapping without the audio permission asks for it instead of opening the player.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadow.getNextStartedActivity(); // the system's permission screen
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(app.getString(R.string.permission_record_audio_needed), ShadowToast.getTextOfLatestToast());
        // After a refusal, no player is started.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent player = shadow.getNextStartedActivity();
        assertEquals(SoundPlayer.class.getName(), player.getComponent().getClassName());
        // The player gets the newest file's absolute path.
        assertEquals(newest.getAbsolutePath(), player.getStringExtra("videopath"));
    }

    @Test
    public void noSavedSoundsGivesTheHintAndCloses() {
        // Nothing is written in this test, so the saved-sound folders hold no RevSound files.
        SoundGallery gallery = Robolectric.buildActivity(SoundGallery.class).setup().get();
        assertEquals("Nothing saved yet. Tap to start on the main screen and make something.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }
}
