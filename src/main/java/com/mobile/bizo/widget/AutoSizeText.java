package com.mobile.bizo.widget;

/**
 * A text view whose text shrinks to fit its box. Sizes are in scaled pixels (sp).
 */
public interface AutoSizeText {
	/** The largest size the text may take; the view shrinks below it to fit. */
	void setMaxSize(float maxSize);

	void setTextSize(float size);

	/** Told the size the text was fitted to, whenever that size changes. */
	void setOnTextSizeChangedListener(OnTextSizeChangedListener listener);
}
