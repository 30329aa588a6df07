package com.mobile.bizo.widget;

/**
 * Padding given as fractions of the view's width (left, right) and height (top, bottom).
 */
public class RelativePadding {
	public final float left;
	public final float top;
	public final float right;
	public final float bottom;

	public RelativePadding(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
