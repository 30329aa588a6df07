/*
 * Copies a picked video into the given output file on a background thread, then measures its
 * duration, resolution and rotation and stores them in a CopyVideoResult inside a TaskResult.
 * doInBackground resolves a file path from the URI, copyVideoIfSmall makes the copy or falls back
 * to the source file, and retrieveVideoInfo probes that file with FFmpegManager first and
 * MediaMetadataRetriever second. The result stays in status until a listener gets it, when the
 * task ends or when a listener is attached later.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.mobile.bizo.common.FileHelper;
import com.mobile.bizo.key.ListenableTask;
import com.mobile.bizo.key.TaskListener;
import com.mobile.bizo.key.TaskResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class CopyVideoTask extends AsyncTask<Void, Void, Void> implements ListenableTask {
    
    /**
     * 50 MiB, that is 52,428,800 bytes; larger sources are used in place instead of copied.
     */
    private static final long MAX_FILE_SIZE_TO_COPY  = 50 * 1024 * 1024;

    protected Activity activity;
    private File outputFile;
    private String taskId;
    private Uri sourceUri;
    private TaskResult status;
    private TaskListener listener;

    public CopyVideoTask(Activity activity, String taskId, Uri videoUri, File outputFile) {
        this.activity = activity;
        this.taskId = taskId;
        this.sourceUri = videoUri;
        this.outputFile = outputFile;
    }

    @Override
    public final void start() {
        execute((Void) null);
    }

    @Override
    public final void setListener(TaskListener listener) {
        this.listener = listener;

        // Each new listener first gets progress 0, and a task that finished with nobody listening
        // hands over its stored result at once.
        if (this.listener != null) {
            listener.onProgress(taskId, 0);
            if (status != null && status.isFinished())
                listener.onMovieLoaded(status);
        }
    }

    private CopyVideoResult retrieveVideoInfo(File videoFile, String videoPath) {
        int videoDurationMs = 0;
        Point resolution = null;
        int rotation = 0;
        if (videoFile != null) {
            // FFmpeg probes a copy of the video stream in the app files directory, and that copy
            // is deleted whether or not probing succeeded.
            File tempVideoFile = new File(activity.getFilesDir(), "tempVideo.mp4");
            if (FFmpegManager.copyVideoStream(activity, videoFile.getAbsolutePath(), tempVideoFile.getAbsolutePath(), null).getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
                FFmpegExecutionResult videoInfoResult = FFmpegManager.getVideoInfo(activity, tempVideoFile.getAbsolutePath());
                if (videoInfoResult.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
                    VideoInfo info = (VideoInfo) videoInfoResult.getData();
                    if (info != null && info.resolution != null) {
                        resolution = info.resolution;
                        rotation = info.rotation;
                        // FFmpeg reports seconds, so 12.5 becomes 12500 ms.
                        if (info.duration != null)
                            videoDurationMs = (int) (1000.0f * info.duration);
                    }
                }
            }
            tempVideoFile.delete();
            MediaMetadataRetriever videoRetriever = new MediaMetadataRetriever();
            try {
                videoRetriever.setDataSource(videoFile.getAbsolutePath());
                // Metadata only fills values FFmpeg left unset; a missing or non-numeric duration
                // throws, is logged, leaves the duration at 0 and skips the frame step below.
                if (videoDurationMs <= 0) {
                    String duration = videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    videoDurationMs = Integer.parseInt(duration);
                }
                // The fallback resolution is the size of a decoded frame, recycled right away to
                // free its pixels.
                if (resolution == null) {
                    Bitmap frame = videoRetriever.getFrameAtTime();
                    if (frame != null) {
                        resolution = new Point(frame.getWidth(), frame.getHeight());
                        frame.recycle();
                    }
                }
            } catch (Exception e) {
                Log.e("CopyVideoTask", "Exception while getting video info", e);
            } finally {
                try {
                    videoRetriever.release();
                } catch (IOException ex) { }
            }
        }
        return new CopyVideoResult(videoFile, videoPath, videoDurationMs, resolution, rotation);
    }

    /**
     * Returns the copied target, or the source file when it exceeds the limit or the copy fails.
     * An unknown path gives size 0, so the copy is still tried, and if that fails the result is
     * null.
     */
    private File copyVideoIfSmall(Uri videoUri, String videoPath, File targetFile) {
        File sourceFile = videoPath != null ? new File(videoPath) : null;
        long size = sourceFile != null ? sourceFile.length() : 0L;
        if (size <= MAX_FILE_SIZE_TO_COPY) {
            try {
                copyStream(videoUri, sourceFile, targetFile);
                return targetFile;
            } catch (IOException e) {
            	// Drops any partial copy so the caller falls back to the source file.
            	targetFile.delete();
            }
        }
        return sourceFile;
    }

    private void copyStream(Uri videoUri, File videoFile, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] bytes = new byte[10 * 1024];
        try {
            // The content resolver is tried first; the resolved file is opened only when that
            // throws, and with no file the failure becomes an IOException.
            try {
                inputStream = activity.getContentResolver().openInputStream(videoUri);
            } catch (Exception e) {
                if (videoFile == null)
                    throw new IOException("Opening failed when copying video", e);
                inputStream = new FileInputStream(videoFile);
            }
            outputStream = new FileOutputStream(targetFile);
            int read;
            // Copies in 10 KiB chunks until read returns no more bytes.
            while ((read = inputStream.read(bytes)) > 0)
                outputStream.write(bytes, 0, read);
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) { }
            try {
                outputStream.close();
            } catch (Exception ex) { }
        }
    }

    /**
     * Delivers status only if a listener is attached, then drops status, listener and activity;
     * with no listener the result waits for setListener.
     */
    private void releaseListener() {
        if (listener != null) {
            listener.onMovieLoaded(status);
            status = null;
            listener = null;
            activity = null;
        }
    }

    @Override
    protected final void onCancelled() {
        releaseListener();
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Void result) {
        releaseListener();
        super.onPostExecute(result);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // When FFmpeg cannot run on this architecture, FfmpegInstallTask is posted to the UI
        // thread while copying and probing go on.
        if (FFmpegManager.ensureInstalled(activity) == FFmpegManager.FFmpegResult.ARCHITECTURE_NOT_SUPPORTED)
        	activity.runOnUiThread(new FfmpegInstallTask(this));

        String sourcePath = sourceUri != null ? FileHelper.getPathFromUri(activity, sourceUri) : null;
        File videoFile = sourceUri != null ? copyVideoIfSmall(sourceUri, sourcePath, outputFile) : null;
        CopyVideoResult videoInfo = retrieveVideoInfo(videoFile, sourcePath);
        // Success needs a file, a positive duration and both dimensions above 0, so a 0 ms
        // duration from failed probing marks the task failed with message "error".
        boolean success = videoFile != null && videoInfo.durationMs > 0 && videoInfo.resolutionX > 0 && videoInfo.resolutionY > 0;
        status = new TaskResult(true, success, success ? null : "error");
        status.setData(videoInfo);
        return null;
    }

    /**
     * What the copy produced: the file to edit, the original path and the video's properties.
     */
    public static final class CopyVideoResult implements Serializable {
        public final File videoFile;
        public final String orgPath;
        public final int durationMs;
        public final int resolutionX;
        public final int resolutionY;
        public final int rotation;

        CopyVideoResult(File videoFile, String orgPath, int durationMs, Point resolution, int rotation) {
            this.videoFile = videoFile;
            this.orgPath = orgPath;
            this.durationMs = durationMs;
            // A missing resolution is stored as 0 by 0, which doInBackground counts as failure.
            this.resolutionX = resolution != null ? resolution.x : 0;
            this.resolutionY = resolution != null ? resolution.y : 0;
            this.rotation = rotation;
        }
    }
}
