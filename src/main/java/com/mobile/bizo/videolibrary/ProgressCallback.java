/*
 * ExtractionProgressListener divides progress by duration to get a fraction.
 */
package com.mobile.bizo.videolibrary;

public abstract interface ProgressCallback {
	public abstract void onProgress(float progress, float duration);
}
