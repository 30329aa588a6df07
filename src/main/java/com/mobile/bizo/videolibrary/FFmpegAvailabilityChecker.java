/*
 * Answers the availability check by calling FFmpegManager.isWorking with the context given at
 * construction; this class caches no result.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;

/**
 * FFmpegAvailabilityCheck that asks FFmpegManager
 */
final class FFmpegAvailabilityChecker implements FFmpegAvailabilityCheck {
	private Context context;
	
	FFmpegAvailabilityChecker(Context context) {
		this.context = context;
	}
	
	@Override
	public final boolean isFFmpegAvailable() {
		return FFmpegManager.isWorking(context);
	}

}
