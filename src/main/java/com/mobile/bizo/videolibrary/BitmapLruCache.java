/*
 * Sizes each entry by its bitmap's byte count, so the limit passed in is a byte budget rather than
 * an entry count.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key, limited by their total size in bytes.
 */
final class BitmapLruCache extends LruCache<Object, Bitmap> {

	BitmapLruCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected final int sizeOf(Object key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
