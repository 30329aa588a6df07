/*
 * Starts the FFmpeg download with the application context, so the stored download task never
 * references the activity.
 */
package com.mobile.bizo.videolibrary;

final class FfmpegInstallTask implements Runnable {
	private CopyVideoTask task;

	FfmpegInstallTask(CopyVideoTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		FfmpegDownloader.getInstance().startDownload(task.activity.getApplicationContext());
	}
}
