/*
 * One shared instance fetches the FFmpeg zip from the home server and installs it. startDownload
 * runs an FfmpegDownloadTask unless the zip is already present or a download is under way. install
 * later unpacks the zip and tries its entries as the FFmpeg binary. A zip counts as present only
 * when the preference flag is set and the file exists, so a deleted zip is downloaded again.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.mobile.bizo.common.AppLibraryApp;
import com.mobile.bizo.common.AsyncTaskHelper;
import com.mobile.bizo.common.FileHelper;
import com.mobile.bizo.common.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FfmpegDownloader {
	private static FfmpegDownloader instance;
	private static final String homeUrl = "http://" + AppLibraryApp.HOMECLOUD_IP;
	private FfmpegDownloadTask task;

	private FfmpegDownloader() {
	}

	public static synchronized FfmpegDownloader getInstance() {
		if (instance == null) {
			instance = new FfmpegDownloader();
		}
		return instance;
	}

	private static File getZipFile(Context context) {
		return new File(context.getFilesDir(), "ffmpeg.zip");
	}

	private boolean isFfmpegInstalled(Context context) {
		return (UsageManager.isFfmpegDownloaded(context)) && (getZipFile(context).exists());
	}

	public final boolean isDownloading() {
		// Forgets a finished task, so a new download may start after the previous one completed or
		// failed.
		if ((this.task != null) && (this.task.getStatus() == AsyncTask.Status.FINISHED)) {
			this.task = null;
		}
		return this.task != null;
	}

	public final boolean install(Context context, File binaryFile, FFmpegAvailabilityCheck availabilityCheck) {
		if (!isFfmpegInstalled(context)) {
			return false;
		}
		File unzipDir = new File(context.getFilesDir(), "ffmpegUnzipped");
		try {
			FileHelper.unzip(getZipFile(context), unzipDir);
			File[] unzippedFiles = unzipDir.listFiles();
			if (unzippedFiles == null) {
				throw new FileNotFoundException("No files unzipped");
			}
			File unzippedFile = null;
			int i = 0;
			// Each unzipped entry in turn replaces the binary, is made executable and is verified.
			// The first one that passes ends the search with true, while a failed rename or check
			// moves on to the next entry.
			while (i < unzippedFiles.length) {
				unzippedFile = unzippedFiles[i];
				Log.i("FFmpegDownloader", "Installing " + unzippedFile.getName());
				binaryFile.delete();
				if (!unzippedFile.renameTo(binaryFile)) {
					Log.w("FFmpegDownloader", "Warning: rename failed for " + unzippedFile.getName());
				} else {
					binaryFile.setExecutable(true);
					if (!availabilityCheck.isFFmpegAvailable()) {
						Log.w("FFmpegDownloader", "Warning: verify failed for " + unzippedFile.getName());
					} else {
						return true;
					}
				}
				++i;
			}
			
			return false;
		} catch (IOException e) {
			Log.e("FFmpegDownloader", "install failed", e);
			return false;
		} finally {
			// The unpack directory is deleted on every path, including after a successful rename,
			// so only binaryFile remains.
			FileHelper.deleteFileWithContent(unzipDir);
		}
	}

	public final void startDownload(Context context) {
		if ((isFfmpegInstalled(context)) || (isDownloading())) {
			return;
		}
		this.task = new FfmpegDownloadTask(context, homeUrl + "/videoLibrary/ffmpeg.zip", getZipFile(context));
		AsyncTaskHelper.executeAsyncTaskParallel(this.task);
	}
}
