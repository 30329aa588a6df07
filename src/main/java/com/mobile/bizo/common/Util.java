/*
 * Converts between dp and px using the display density of the given context; at density 2.0, 16 dp
 * is 32 px and 32 px is 16 dp.
 */
package com.mobile.bizo.common;

import android.content.Context;

public final class Util {

	private Util() {
	}

	/** Converts density-independent pixels to pixels of the context's display. */
	public static float pxFromDp(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** Converts pixels of the context's display to density-independent pixels. */
	public static float dpFromPx(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
