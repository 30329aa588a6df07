/*
 * When run, calls onLowRate on the listener it was built with.
 */
package com.mobile.bizo.videolibrary;

final class LowRateRunnable implements Runnable {
	private BaseActivity.OnRateListener listener;

	LowRateRunnable(BaseActivity.OnRateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onLowRate();
	}
}
