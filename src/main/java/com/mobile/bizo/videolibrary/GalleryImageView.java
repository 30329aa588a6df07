/*
 * An ImageView that paints a thumbnail center-cropped to fill its bounds, then draws the normal
 * ImageView content on top; setThumbBitmap swaps the bitmap and requests a redraw.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GalleryImageView extends ImageView {

	private Bitmap thumbBitmap;
	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();

	public GalleryImageView(Context context) {
		super(context);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setThumbBitmap(Bitmap thumb) {
		this.thumbBitmap = thumb;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			int w = getWidth();
			int h = getHeight();

			if (thumbBitmap != null && w > 0 && h > 0) {
				int bw = thumbBitmap.getWidth();
				int bh = thumbBitmap.getHeight();

				// The smaller scale fits a rectangle with the view's aspect inside the bitmap: a
				// 400x300 bitmap in a 200x200 view gives ratio 1.5 and source (50,0,350,300).
				float ratio = Math.min((float) bw / w, (float) bh / h);

				int sw = (int) (w * ratio);
				int sh = (int) (h * ratio);
				int sx = (bw - sw) / 2;
				int sy = (bh - sh) / 2;

				srcRect.set(sx, sy, sw + sx, sh + sy);
				dstRect.set(0, 0, w, h);
				canvas.drawBitmap(thumbBitmap, srcRect, dstRect, null);
			}
			super.draw(canvas);
		} catch (Exception e) {
			Log.e("GalleryImageView", "Exception while drawing view: " + e.getMessage());
		}
	}
}
