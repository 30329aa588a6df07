package com.mobile.bizo.videolibrary;

/**
 * Shows the source choice once the storage permission has been answered, either way.
 */
final class StoragePermissionRunnable implements Runnable {
	private VideoEditor editor;

	StoragePermissionRunnable(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void run() {
		editor.showDialog(739323);
	}
}
