package com.mobile.bizo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A button whose text fits its box (TextFitTextView), with padding relative to its size and an
 * optional bitmap drawn in a region given as fractions of the width and height cut from each edge
 * (left, top, right, bottom).
 */
public class TextFitButton extends TextFitTextView {
	private RelativePadding relPadding;
	private Bitmap bitmap;
	private RectF bitmapInsets;
	private Matrix.ScaleToFit bitmapScale;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix bitmapMatrix = new Matrix();

	public TextFitButton(Context context) {
		this(context, null);
	}

	public TextFitButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public TextFitButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRelPadding(RelativePadding relPadding) {
		this.relPadding = relPadding;
		applyRelPadding(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyRelPadding(w, h);
	}

	private void applyRelPadding(int w, int h) {
		if (relPadding != null && w > 0 && h > 0) {
			setPadding((int) (w * relPadding.left), (int) (h * relPadding.top), (int) (w * relPadding.right),
					(int) (h * relPadding.bottom));
		}
	}

	/** insets: fractions of the width/height left free at the left, top, right and bottom. */
	public void setBitmap(Bitmap bitmap, RectF insets, Matrix.ScaleToFit scale) {
		this.bitmap = bitmap;
		this.bitmapInsets = insets;
		this.bitmapScale = scale;
		invalidate();
	}

	/** Stops drawing the bitmap, recycling it when asked to. */
	public void releaseBitmap(boolean recycle) {
		if (bitmap != null && recycle) {
			bitmap.recycle();
		}
		bitmap = null;
		invalidate();
	}

	/** Colour matrix applied to the bitmap, or null for none. */
	public void setIconColorFilter(ColorMatrix matrix) {
		bitmapPaint.setColorFilter(matrix != null ? new ColorMatrixColorFilter(matrix) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		RectF target = new RectF(w * bitmapInsets.left, h * bitmapInsets.top, w * (1f - bitmapInsets.right),
				h * (1f - bitmapInsets.bottom));
		bitmapMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), target, bitmapScale);
		canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
	}
}
