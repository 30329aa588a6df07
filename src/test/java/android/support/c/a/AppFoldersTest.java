package android.support.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mobile.bizo.videolibrary.EditorCleanService;
import com.mobile.bizo.videolibrary.ThumbnailTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFoldersTest {
    private static boolean isUnder(File file, File dir) {
        return file.getAbsolutePath().startsWith(dir.getAbsolutePath() + File.separator);
    }

    private static boolean isPrivate(Application app, File file) {
        return isUnder(file, app.getFilesDir().getParentFile()) || isUnder(file, app.getExternalFilesDir(null))
                || file.equals(app.getExternalCacheDir());
    }

    @Test
    public void foldersAreAppPrivateCreatedAndKeptApart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File thumbs = AppFolders.getThumbnailDir(app);
        File videos = AppFolders.getOutputDir(app);
        File temp = AppFolders.getProcessingTempDir(app);
        File opened = AppFolders.getOpenedMovieFile(app);
        File recordings = AppFolders.getRecordingDir(app);
        // The output folder is the shared one that the sound app saves to; the others are the app's own.
        for (File file : List.of(thumbs, temp, opened, recordings)) {
            assertTrue(file.getPath(), isPrivate(app, file));
        }
        assertTrue(thumbs.isDirectory() && videos.isDirectory() && recordings.isDirectory());
        assertTrue(opened.getParentFile().isDirectory());

        // Thumbnails are not listed as videos.
        File video = new File(videos, "video_1.mp4");
        assertTrue(video.createNewFile());
        File thumb = AppFolders.getThumbnailFile(app, "video_1.jpg");
        assertTrue(thumb.createNewFile());
        assertEquals(thumbs, thumb.getParentFile());
        assertEquals(List.of(video), ThumbnailTask.listVideoFiles(app));

        // Cleaning the processing folder keeps the outputs, thumbnails and the opened video's copy.
        assertTrue(opened.createNewFile());
        File frame = new File(temp, "frames_0/frame1.png");
        frame.getParentFile().mkdirs();
        assertTrue(frame.createNewFile());
        assertTrue(EditorCleanService.cleanTempDirectory(app));
        assertFalse(temp.exists());
        assertTrue(video.exists() && thumb.exists() && opened.exists());
    }
}
