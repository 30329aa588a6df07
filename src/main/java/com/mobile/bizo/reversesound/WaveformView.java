/*
 * Draws audio samples as vertical bars centred on the view's middle and caches them in an
 * offscreen bitmap that is repainted only after setSamples. Each onDraw copies that bitmap and
 * dims the areas left of the start marker and right of the end marker. It then draws both markers
 * in white and a red marker with an optional text label. Marker and label positions are fractions
 * of the view width, and after release the view draws nothing more.
 */
package com.mobile.bizo.reversesound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mobile.bizo.common.Util;

public class WaveformView extends View {

  private Paint waveformPaint;
  private Paint markerPaint;
  private Paint redPaint;
  private Paint textPaint;
  private Paint dimPaint;
  /**
   * Bar heights as fractions of the view height: 1 fills the full height and 0.5 fills half of it.
   */
  private double[] samples = null;

  // marker positions as a fraction of the view width
  private float startMarkerPos = 0;
  private float endMarkerPos = 1;
  private String label;
  private float labelPos;

  /**
   * Once true, onDraw returns before touching the bitmap.
   */
  private boolean released;

  /**
   * Created on the first draw after samples are set, at the view's size at that moment, and reused
   * afterwards.
   */
  private Bitmap bitmap;
  private Canvas canvas;
  private boolean samplesChanged;

  /**
   * Reused in every onDraw so that no new rectangles are allocated there.
   */
  private Rect clipRect;
  private Rect textBounds;

  public WaveformView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints(context);
  }

  public WaveformView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints(context);
  }

  public WaveformView(Context context) {
    super(context);
    initPaints(context);
  }

  private void initPaints(Context context) {
    waveformPaint = new Paint();
    waveformPaint.setColor(Color.GREEN);

    markerPaint = new Paint();
    markerPaint.setColor(Color.WHITE);
    markerPaint.setStrokeWidth(Util.pxFromDp(context, 2.5f));

    redPaint = new Paint();
    redPaint.setColor(Color.RED);
    redPaint.setStrokeWidth(Util.pxFromDp(context, 1.5f));

    textPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setShadowLayer(5, 0, 0, Color.BLACK);

    clipRect = new Rect();

    dimPaint = new Paint();
    // Black at alpha 192 of 255, so the dimmed areas still show the waveform faintly.
    dimPaint.setColor(Color.argb(192, 0, 0, 0));

    textBounds = new Rect();
  }

  public void setSamples(double[] samples) {
    this.samples = samples;
    this.samplesChanged = true;
    this.invalidate();
  }

  public void setStartMarkerPos(float startMarkerPos) {
    this.startMarkerPos = startMarkerPos;
    this.invalidate();
  }

  public void setEndMarkerPos(float endMarkerPos) {
    this.endMarkerPos = endMarkerPos;
    this.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (released) {
      return;
    }

    if (samplesChanged) {
      if (bitmap == null) {
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
      }

      // SRC mode replaces every pixel with transparent instead of blending, which wipes the
      // previous waveform.
      this.canvas.drawColor(0, PorterDuff.Mode.SRC);

      if (samples != null && samples.length > 0) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
          // Each pixel column picks a sample by proportion. With width 500 and 1000 samples, x =
          // 250 reads index (int)(0.5 * 999) = 499, and a sample of 0.5 at height 200 spans y 50
          // to 150.
          int lineHeight = (int) (bitmap.getHeight() * samples[(int) (1f * x / bitmap.getWidth() * (samples.length - 1))]);
          this.canvas.drawLine(x, (bitmap.getHeight() - lineHeight) / 2, x, (bitmap.getHeight() + lineHeight) / 2, waveformPaint);
        }
      }

      samplesChanged = false;
    }

    if (bitmap != null) {
      canvas.drawBitmap(bitmap, 0, 0, null);
      float startX = startMarkerPos * canvas.getWidth();
      clipRect.set(0, 0, (int) startX, getHeight());
      canvas.drawRect(clipRect, dimPaint);
      // Shifted left by the stroke width so the end marker stays inside the view: width 1000,
      // stroke 5 and position 1 give endX 995, which drawMarker draws at 997.
      float endX = endMarkerPos * canvas.getWidth() - markerPaint.getStrokeWidth();
      clipRect.set((int) endX, 0, getWidth(), getHeight());
      canvas.drawRect(clipRect, dimPaint);

      float labelX = labelPos * canvas.getWidth();
      float tX = 0;
      float tY = 0;
      if (label != null) {
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        // Keeps the centred label at least 0.75 of its width from either edge: text 80 px wide at
        // labelX 10 on a 1000 px view is drawn at x 60.
        tX = Math.max(0.75f * textBounds.width(), Math.min(labelX, getWidth() - 0.75f * textBounds.width()));
        tY = 2 * textBounds.height();
      }

      drawMarker(canvas, startX, 0, markerPaint);
      drawMarker(canvas, endX, 0, markerPaint);
      // The red marker is drawn even without a label, in which case it starts at the top because
      // tY stays 0.
      drawMarker(canvas, labelX, tY, redPaint);

      if (label != null) {
        canvas.drawText(label, tX, 1.5f * textBounds.height(), textPaint);
      }
    }
  }

  private static void drawMarker(Canvas canvas, float startX, float tY, Paint paint) {
    // Moves right by half the stroke so a marker at x 0 is not cut in half, then truncates to a
    // whole pixel.
    float sX = (int) (startX + paint.getStrokeWidth() / 2);
    canvas.drawLine(sX, tY, sX, canvas.getHeight(), paint);
  }

  public final void setLabel(float pos, String label) {
    this.labelPos = pos;
    this.label = label;
    this.invalidate();
  }

  public final void release() {
    this.released = true;
    if (this.bitmap != null) {
      // Errors from detaching the bitmap are ignored so that recycling still runs.
      try {
        this.canvas.setBitmap(null);
      } catch (Throwable e) {
      }
      this.canvas = null;

      this.bitmap.recycle();
      this.bitmap = null;
    }
  }
}
