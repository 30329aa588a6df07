package com.mobile.bizo.widget;

public interface OnTextSizeChangedListener {
	/** textSize is the size, in sp, that the view's text was fitted to. */
	void onTextSizeChanged(AutoSizeText view, float textSize);
}
