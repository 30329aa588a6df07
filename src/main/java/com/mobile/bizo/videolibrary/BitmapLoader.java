/*
 * Queues bitmap loads on one background thread, so files are decoded one at a time in submission
 * order. Decoded results are kept in an LRU cache keyed by file.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapLoader {
	/**
	 * Package-private so BitmapLoadTask can read and fill the cache directly.
	 */
	BitmapLruCache bitmapCache;
	private ExecutorService executor;
	SampleSizeStrategy sampleSizeCalculator;

	public BitmapLoader(Context context, int cacheSize) {
		this.bitmapCache = new BitmapLruCache(cacheSize);
		this.executor = Executors.newSingleThreadExecutor();
		// The default sample size of 1 decodes at full resolution until setSampleSizeCalculator
		// replaces it.
		this.sampleSizeCalculator = new FixedSampleSize(1);
	}

	/**
	 * Each task reads this field when it runs, not when it is queued, so loads already waiting
	 * also use the new strategy.
	 */
	public final void setSampleSizeCalculator(SampleSizeStrategy sampleSizeCalculator) {
		this.sampleSizeCalculator = sampleSizeCalculator;
	}

	public final void loadBitmapAsync(File file, BitmapCallback callback) {
		this.executor.submit(new BitmapLoadTask(this, callback, file));
	}

	public final Bitmap getCachedBitmap(Object key) {
		return this.bitmapCache.get(key);
	}
}
