/*
 * Runs one queued load on BitmapLoader's executor thread. It reuses a cached bitmap or decodes and
 * caches the file, then calls the callback on that same background thread, not the UI thread.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

final class BitmapLoadTask implements Runnable
{
  private BitmapLoader loader;
  private BitmapCallback callback;
  private File file;

  BitmapLoadTask(BitmapLoader loader, BitmapCallback callback, File file)
  {
    this.loader = loader;
    this.callback = callback;
    this.file = file;
  }

  @Override
  public final void run()
  {
    // A callback that no longer wants the image skips both the cache lookup and the decode.
    if (this.callback.isStillWanted())
    {
      Bitmap bitmap = this.loader.getCachedBitmap(this.file);
      if (bitmap == null) {
    	  // The first pass reads only the image size, so the loader's strategy can pick
    	  // inSampleSize before any pixels are allocated.
    	  BitmapFactory.Options options = new BitmapFactory.Options();
    	  options.inJustDecodeBounds = true;
    	  BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
    	  options.inSampleSize = 
    	        this.loader.sampleSizeCalculator.calculateSampleSize(options.outWidth, options.outHeight);
          options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
        this.loader.bitmapCache.put(this.file, bitmap);
      }
      // A failed decode yields null, and the callback is then never called.
      if (bitmap != null) {
          this.callback.onBitmapLoaded(bitmap);
      }
    }
  }
}
