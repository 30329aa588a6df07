/*
 * Tests the video gallery against real videos and thumbnail JPEGs made with the ffmpeg command
 * line tool in the app's output and thumbnail folders. video() also extracts each video's first
 * frame and registers it with ShadowMediaMetadataRetriever, so a frame request for that path
 * returns a real picture. The first test follows the gallery option from VideoEditor into
 * GalleryActivity and checks order, dates, drawn thumbnails and the player intent. The second
 * places a thumbnail whose video does not exist and checks the delete dialog and the reload.
 * Background thumbnail work is awaited by polling with sleeps and main looper idles.
 */
package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.reversesound.RobolectricHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RobolectricHost.prepare(app);
    }

    private static void ffmpeg(String... args) throws Exception {
        // Four fixed arguments come first: "-v error" keeps ffmpeg quiet except for errors, and
        // "-y" overwrites an existing output.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        // Merging stderr into stdout puts any error text in one stream, which is read to the end
        // before waitFor so ffmpeg cannot block on a full pipe, and then used as the assertion
        // message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
    }

    /** A one-second video of one colour in the output folder; its frame is what the device's decoder would give. */
    private File video(String name, String colour) throws Exception {
        File file = new File(android.support.c.a.AppFolders.getOutputDir(app), name);
        ffmpeg("-f", "lavfi", "-i", "color=" + colour + ":size=160x120:duration=1", "-pix_fmt", "yuv420p", file.getPath());
        File frame = new File(file.getPath() + ".png");
        // "-frames:v 1" writes only the first frame, as a PNG next to the video.
        ffmpeg("-i", file.getPath(), "-frames:v", "1", frame.getPath());
        // Robolectric's retriever answers getFrameAtTime() with the frame kept for time 1.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, BitmapFactory.decodeFile(frame.getPath()));
        // The shadow already holds the decoded Bitmap, so the PNG is removed and does not stay in
        // the output folder beside the videos.
        frame.delete();
        return file;
    }

    private static GridView laidOutGrid(GalleryActivity gallery) {
        GridView grid = (GridView) gallery.findViewById(R.id.galleryView);
        // EXACTLY specs force a 1080 by 1920 size; GridView creates its child views only during
        // layout, so without this getChildAt would find no cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** What a row's thumbnail view draws, once its bitmap has loaded in the background. */
    private static String shownThumbnail(GridView grid, int position) throws InterruptedException {
        View image = grid.getChildAt(position).findViewById(R.id.gallery_thumb_image);
        String drawn = "";
        // Up to 600 rounds of 50 ms, about 30 s; each round idles, redraws the image view into a
        // fresh bitmap and reads Robolectric's description of it, which names the source file once
        // a file bitmap is drawn.
        for (int i = 0; i < 600 && !drawn.contains("Bitmap for file:"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // The image view's width and height come from laidOutGrid's layout, so they are not
            // zero here.
            Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.draw(new Canvas(shown));
            drawn = shadowOf(shown).getDescription();
        }
        return drawn;
    }

    private static String dateAt(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.gallery_thumb_date)).getText().toString();
    }

    @Test
    public void galleryOptionShowsOnceThereAreVideosAndGridShowsEachThumbnailAndOpensItsVideo() throws Exception {
        ActivityController<VideoEditor> controller = Robolectric.buildActivity(VideoEditor.class).setup();
        VideoEditor editor = controller.get();
        // The first child of the options container is the gallery option, hidden while there are
        // no videos.
        View galleryOption = ((ViewGroup) editor.findViewById(R.id.main_options_container)).getChildAt(0);
        assertEquals(View.GONE, galleryOption.getVisibility());

        video("video_2024-03-01T10.00.00.mp4", "red");
        File newer = video("video_2024-03-02T10.00.00.mp4", "blue");
        // The videos were written after setup, so the activity goes through pause, stop, restart,
        // start and resume to run those callbacks again with the files in place.
        controller.pause().stop().restart().start().resume();
        // The option shows for the videos; ThumbnailTask makes their missing thumbnails in the background.
        File thumbs = android.support.c.a.AppFolders.getThumbnailDir(app);
        // Up to 1200 rounds of 50 ms, about 60 s, until the option shows and the thumbnail folder
        // holds at least two files.
        for (int i = 0; i < 1200 && (galleryOption.getVisibility() != View.VISIBLE || thumbs.list().length < 2); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, galleryOption.getVisibility());
        galleryOption.performClick();
        Intent opened = shadowOf(editor).getNextStartedActivity();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened).setup().get();
        GridView grid = laidOutGrid(gallery);
        // Two videos give two cells, newest first, so 2024-03-02 is at position 0.
        assertEquals(2, grid.getChildCount());
        assertEquals("2024-03-02", dateAt(grid, 0));
        // The description must name the JPEG under thumbnails/ that has the video's base name,
        // with .jpg in place of .mp4.
        assertTrue(shownThumbnail(grid, 0).contains("thumbnails/video_2024-03-02T10.00.00.jpg"));
        assertEquals("2024-03-01", dateAt(grid, 1));
        assertTrue(shownThumbnail(grid, 1).contains("thumbnails/video_2024-03-01T10.00.00.jpg"));
        // The thumbnail is the video's own frame.
        Bitmap thumb = BitmapFactory.decodeFile(android.support.c.a.AppFolders.getThumbnailFile(app, "video_2024-03-02T10.00.00.jpg").getPath());
        // The mask clears the low five bits of each colour channel to absorb JPEG and YUV error; a
        // blue pixel such as 0xff0203fe masks to 0xff0000e0, while a red or green one would not.
        assertEquals(0xff0000e0, thumb.getPixel(80, 60) & 0xffe0e0e0);

        // The permission is granted before the click, so the click runs with it in place and opens
        // the player.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 0 is the newer video, so its absolute path is what the player must receive.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent player = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), player.getStringExtra("videopath"));
    }

    @Test
    public void thumbnailWithoutItsVideoOffersDeletionAndTheGridReloadsWithoutIt() throws Exception {
        video("video_2024-03-01T10.00.00.mp4", "red");
        File orphan = android.support.c.a.AppFolders.getThumbnailFile(app, "video_2024-03-09T10.00.00.jpg");
        // This thumbnail is named for 2024-03-09, a video that is never made, so it has no video
        // behind it.
        ffmpeg("-f", "lavfi", "-i", "color=green:size=160x120", "-frames:v", "1", orphan.getPath());
        // The red thumbnail for the existing video is written directly, so the gallery has both
        // files without waiting for background work.
        ffmpeg("-f", "lavfi", "-i", "color=red:size=160x120", "-frames:v", "1",
                android.support.c.a.AppFolders.getThumbnailFile(app, "video_2024-03-01T10.00.00.jpg").getPath());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = laidOutGrid(gallery);
        // The orphan has the newer date, so it sits at position 0 and the click targets it.
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows gallery_missing_video_message, and the orphan still exists until the
        // positive button is pressed.
        assertEquals(app.getString(R.string.gallery_missing_video_message), shadowOf(dialog).getMessage());
        assertTrue(orphan.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(orphan.exists());
        // Laying out again after the reload shows only the thumbnail whose video exists.
        grid = laidOutGrid(gallery);
        assertEquals(1, grid.getChildCount());
        assertEquals("2024-03-01", dateAt(grid, 0));
    }
}
