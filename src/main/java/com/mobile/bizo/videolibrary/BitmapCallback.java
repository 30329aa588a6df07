/*
 * BitmapLoadTask checks isStillWanted before decoding, then hands the bitmap to onBitmapLoaded.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

public abstract interface BitmapCallback
{
  public abstract void onBitmapLoaded(Bitmap bitmap);

  public abstract boolean isStillWanted();
}
