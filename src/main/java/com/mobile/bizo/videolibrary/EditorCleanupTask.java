/*
 * Clears the editor temp directory and saved FFmpeg pids together under the activePids lock.
 */
package com.mobile.bizo.videolibrary;

final class EditorCleanupTask implements Runnable {
	private EditorTask task;

	EditorCleanupTask(EditorTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		synchronized (FFmpegManager.activePids) {
			EditorCleanService.cleanTempDirectory(this.task.activity);
			FFmpegManager.clearSavedPids(this.task.activity);
		}
	}
}
