package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * After scanVideoAsType, shares the file as the scanned type through its media store URI. The
 * scan reports on a binder thread, so the share runs on the UI thread.
 */
final class ScanTypeCompletedListener implements MediaScannerConnection.OnScanCompletedListener,
		Runnable {
	private VideoPlayer player;
	private String type;
	private Uri uri;

	ScanTypeCompletedListener(VideoPlayer player, String type) {
		this.player = player;
		this.type = type;
	}

	/**
	 * A scan that gave no URI shares nothing.
	 */
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		if (uri == null) {
			return;
		}
		this.uri = uri;
		player.runOnUiThread(this);
	}

	@Override
	public final void run() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		player.startActivityForResult(Intent.createChooser(intent, null), VideoPlayer.SHARE_RESULT);
	}
}
