/*
 * Runs on the UI thread and sets the loaded thumbnail only if the holder still shows the same
 * position, because the holder may be rebound after the load.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

final class ThumbSetterRunnable implements Runnable {
    private ThumbLoadCallback callback;
    private Bitmap bitmap;

    ThumbSetterRunnable(ThumbLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    public final void run() {
        if(callback.isStale() == false) {
            this.callback.holder.imageView.setThumbBitmap(this.bitmap);
        }
    }
}
