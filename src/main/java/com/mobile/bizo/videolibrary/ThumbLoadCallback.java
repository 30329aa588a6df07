package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

/**
 * Links an async thumbnail load to the cell that asked for it, keyed by the position the holder
 * had at that time. The cache can skip loads that are no longer wanted through isStillWanted. A
 * finished bitmap is posted to the UI thread, where ThumbSetterRunnable checks staleness again.
 */
final class ThumbLoadCallback implements BitmapCallback {
    private GalleryAdapter adapter;
    final ThumbViewHolder holder;
    private int position;

    ThumbLoadCallback(GalleryAdapter adapter, ThumbViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    // the holder was reused for another position since the load started
    final boolean isStale() {
        return this.holder.getPosition() != this.position;
    }

    @Override
    public boolean isStillWanted() {
        return !this.isStale();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.adapter.activity.runOnUiThread(new ThumbSetterRunnable(this, bitmap));
    }
}
