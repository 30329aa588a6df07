/*
 * Runs FfmpegDownloader against a local HttpServer bound at the port in
 * AppLibraryApp.HOMECLOUD_IP. The server serves /videoLibrary/ffmpeg.zip from the served field, or
 * answers 404 while that field is null. The test downloads twice, first with nothing served and
 * then with a zip of three scripts, and checks both the downloaded flag and what install() writes
 * to the ffmpeg file. Only the third script works, because it runs the real ffmpeg with its
 * arguments, so ffmpeg must be on the PATH.
 */
package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.bizo.common.AppLibraryApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FfmpegDownloaderTest {
    /**
     * Name and content pairs: even indexes are zip entry names and odd ones their contents; the
     * broken script exits 1 and the empty one has no content at all.
     */
    private static final String[] SCRIPTS = { "ffmpeg_broken", "#!/bin/sh\nexit 1\n", "ffmpeg_empty", "",
            "ffmpeg_working", "#!/bin/sh\nexec ffmpeg \"$@\"\n" };
    /**
     * volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile byte[] served;

    private static void download(Context context) throws InterruptedException {
        FfmpegDownloader.getInstance().startDownload(context);
        // Up to 1200 rounds of 50 ms, about 60 s; idling the main looper each round runs callbacks
        // the download posts there, so isDownloading can change.
        for (int i = 0; i < 1200 && FfmpegDownloader.getInstance().isDownloading(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Fails if the download is still running when the limit runs out.
        assertFalse(FfmpegDownloader.getInstance().isDownloading());
    }

    @Test
    public void downloadsTheZipFromTheHomeServerAndInstallsTheFirstWorkingBinary() throws Exception {
        // The home server setting points at this machine; the test serves there.
        String home = AppLibraryApp.HOMECLOUD_IP;
        assertTrue(home, home.startsWith("127.0.0.1:"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(home.substring(10))), 0);
        server.createContext("/videoLibrary/ffmpeg.zip", exchange -> {
            byte[] body = served;
            // Length -1 tells HttpServer there is no body, as suits the 404; for 200 it is the
            // exact byte count.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            exchange.getResponseBody().write(body != null ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            File binary = FFmpegManager.getFfmpegFile(context);

            // Nothing to fetch: nothing is downloaded and nothing installs.
            download(context);
            assertFalse(UsageManager.isFfmpegDownloaded(context));
            // With nothing downloaded, install() returns false and the downloaded flag stays off.
            assertFalse(FfmpegDownloader.getInstance().install(context, binary, new FFmpegAvailabilityChecker(context)));

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // i steps by 2 to take one name and its content per entry, in the order broken,
                // empty, working.
                for (int i = 0; i < SCRIPTS.length; i += 2) {
                    zip.putNextEntry(new ZipEntry(SCRIPTS[i]));
                    zip.write(SCRIPTS[i + 1].getBytes("UTF-8"));
                }
            }
            // The next download now gets a 200 with this zip.
            served = bytes.toByteArray();
            download(context);
            assertTrue(UsageManager.isFfmpegDownloaded(context));
            assertTrue(FfmpegDownloader.getInstance().install(context, binary, new FFmpegAvailabilityChecker(context)));
            // The installed file holds the working script's text, so the broken and empty entries
            // were passed over.
            assertEquals(SCRIPTS[5], new String(Files.readAllBytes(binary.toPath()), "UTF-8"));
            // The ffmpegUnzipped extraction folder no longer exists after install.
            assertFalse(new File(context.getFilesDir(), "ffmpegUnzipped").exists());
        } finally {
            // stop(0) frees the port at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
