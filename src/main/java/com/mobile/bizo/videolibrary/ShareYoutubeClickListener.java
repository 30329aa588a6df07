package com.mobile.bizo.videolibrary;

import android.view.View;

final class ShareYoutubeClickListener implements View.OnClickListener {
	private VideoPlayer player;

	ShareYoutubeClickListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onClick(View v) {
		// The share follows the rescan, in ScanCompletedListener.
		player.rescanVideo();
	}
}
