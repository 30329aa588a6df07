/*
 * Updates the time label from the player position and reschedules itself every 40 ms on the
 * chooser's handler.
 */
package com.mobile.bizo.reversesound;

final class PositionUpdater implements Runnable {
	private PartChooser chooser;

	PositionUpdater(PartChooser partChooser) {
		chooser = partChooser;
	}

	@Override
	public final void run() {
		if (chooser.player != null && chooser.playerReady) {
			chooser.showTimeLabel(chooser.player.getCurrentPosition());
		}
		// The runnable reposts itself even while the player is null or not ready, so the label
		// starts updating again once the player is prepared.
		chooser.handler.postDelayed(this, 40);
	}
}
