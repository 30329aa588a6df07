/*
 * Supplies what the host machine would answer to Robolectric: which player components can be
 * bound, how long a media file lasts, and how managed dialogs are shown. prepare must run before a
 * test builds its activities. It marks each PlayerApp's share service as unbindable, sends
 * ShadowMediaPlayer's length lookups to mediaInfo, and clears the static tasks that screens keep
 * between uses.
 */
package com.mobile.bizo.reversesound;

import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.bizo.videolibrary.PlayerControllerView;
import com.mobile.bizo.videolibrary.VideoEditor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's host part: what the device would answer. Player apps are not installed, and the media
 * player learns each file's real length from the machine's ffprobe (unreadable files fail to open).
 */
public final class RobolectricHost {
    private RobolectricHost() {
    }

    /**
     * The device's managed dialogs (set for every test in robolectric.properties): Robolectric's showDialog calls
     * onCreateDialog(id) alone, a device onCreateDialog(id, args), which the app overrides.
     */
    @Implements(Activity.class)
    public static class DeviceDialogs extends ShadowActivity {
        /**
         * The activity being shadowed, on which the framework's own methods are called.
         */
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The @Direct reflector runs Activity's own showDialog(int, Bundle) beneath this
            // shadow, so the framework path reaches the app's onCreateDialog(id, args).
            return reflector(ActivityDirect.class, real).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            // Likewise runs the framework's removeDialog, so removal goes through the same path as
            // showing.
            reflector(ActivityDirect.class, real).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface ActivityDirect {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }

    public static void prepare(Application app) {
        // No player app's share service can be bound, as when none is installed.
        for (PlayerControllerView.PlayerApp playerApp : PlayerControllerView.PlayerApp.values()) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(playerApp.packageName,
                    "com.mobile.bizo.videolibrary.ShareVideoService"));
        }
        ShadowMediaPlayer.setMediaInfoProvider(RobolectricHost::mediaInfo);
        // Each test is a new process: no task kept in a static field by an earlier test's screens.
        ReflectionHelpers.setStaticField(MainActivity.class, "prepareTask", null);
        ReflectionHelpers.setStaticField(VideoEditor.class, "copyTask", null);
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = sourceName(source);
        // Resources packaged with the app get a fixed length of 1000 ms without asking ffprobe.
        if (path.startsWith("android.resource:")) {
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        }
        // file: URIs are turned into paths, and any other source name is used as a path directly.
        long durationMs = durationMs(new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path));
        // A length of 0 or -1 gives null, under which the shadow player fails to open the source.
        return durationMs > 0 ? new ShadowMediaPlayer.MediaInfo((int) durationMs, 0) : null;
    }

    /** The length of a sound or video file in ms, as ffprobe reads it; -1 when it can't. */
    public static long durationMs(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            // The first line of output is the duration in seconds, so 1.2 becomes 1200 ms; a
            // failing exit or no output gives -1.
            return process.waitFor() == 0 && line != null ? Math.round(Double.parseDouble(line.trim()) * 1000) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String sourceName(DataSource source) {
        try {
            // DataSource keeps its name in a private field, read here by reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
