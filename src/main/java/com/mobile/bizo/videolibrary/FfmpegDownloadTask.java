/*
 * Downloads the FFmpeg zip in the background and sets the downloaded flag only when the download
 * finishes without an IOException. A failure is only logged, so a later startDownload can try
 * again.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.mobile.bizo.common.Log;
import com.mobile.bizo.common.NetHelper;

import java.io.File;
import java.io.IOException;

final class FfmpegDownloadTask extends AsyncTask<Void, Float, Void> {
	private Context context;
	private String url;
	private File file;

	public FfmpegDownloadTask(Context context, String url, File file) {
		this.context = context;
		this.url = url;
		this.file = file;
	}

	@Override
	protected final Void doInBackground(Void[] params) {
		try {
			NetHelper.download(this.context, Uri.parse(this.url), this.file);
			UsageManager.setFfmpegDownloaded(this.context, true);
		} catch (IOException ex) {
			Log.e("FFmpegDownloader", "downloading ffmpeg failed", ex);
		}
		// Drops the context once finished, so the task that FfmpegDownloader still references no
		// longer holds it.
		this.context = null;
		return null;
	}
}
