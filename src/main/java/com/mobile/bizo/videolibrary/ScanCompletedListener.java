package com.mobile.bizo.videolibrary;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * After rescanVideo, shares the video through its media store URI.
 */
final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
	private VideoPlayer player;

	ScanCompletedListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		new ScanTypeCompletedListener(player, "video/*").onScanCompleted(path, uri);
	}
}
