package com.mobile.bizo.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text takes the largest size, up to the maximum (50 sp unless set), at which
 * it fits inside the view's padding: within getMaxLines() lines, no word broken, not taller than
 * the box. The fit is redone on every layout.
 */
public class TextFitTextView extends TextView implements AutoSizeText {
	private static final float DEFAULT_MAX_SIZE_SP = 50f;
	private static final float MIN_SIZE_PX = 1f;
	private static final float PRECISION_PX = 0.5f;

	private float maxSize = DEFAULT_MAX_SIZE_SP;
	private float fittedSize = -1f;
	private OnTextSizeChangedListener textSizeListener;

	public TextFitTextView(Context context) {
		super(context);
	}

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMaxSize(float maxSize) {
		this.maxSize = maxSize;
		requestLayout();
	}

	@Override
	public void setOnTextSizeChangedListener(OnTextSizeChangedListener listener) {
		textSizeListener = listener;
		// The next fit reports its size to the new listener.
		fittedSize = -1f;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitText();
	}

	private void fitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
		float maxPx = maxSize * scaledDensity;
		float sizePx;
		float sizeSp;
		if (fits(maxPx, width, height)) {
			sizePx = maxPx;
			sizeSp = maxSize;
		} else {
			float low = MIN_SIZE_PX;
			float high = maxPx;
			while (high - low > PRECISION_PX) {
				float middle = (low + high) / 2f;
				if (fits(middle, width, height)) {
					low = middle;
				} else {
					high = middle;
				}
			}
			sizePx = low;
			sizeSp = low / scaledDensity;
		}
		if (sizePx != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
		}
		if (sizeSp != fittedSize) {
			fittedSize = sizeSp;
			if (textSizeListener != null) {
				textSizeListener.onTextSizeChanged(this, sizeSp);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private boolean fits(float sizePx, int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0) {
			return true;
		}
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(sizePx);
		for (String word : text.toString().split("\\s+")) {
			if (Layout.getDesiredWidth(word, paint) > width) {
				return false;
			}
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		// getMaxLines() is -1 when the height limit was given in pixels instead.
		int maxLines = getMaxLines();
		return (maxLines < 0 || layout.getLineCount() <= maxLines) && layout.getHeight() <= height;
	}
}
