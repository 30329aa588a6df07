/*
 * Re-exports the PrivacyPolicyButton attribute array and its color index from the app's generated
 * resources under library-side names.
 */
package com.mobile.bizo.resources;

import com.mobile.bizo.reversesound.R;

/**
 * The library's styleable attributes, taken from the app's generated R (res/values/attrs.xml).
 */
public final class Styleable {
	public static final int[] PrivacyPolicyButton = R.styleable.PrivacyPolicyButton;
	public static final int PrivacyPolicyButton_privacyPolicyColor = R.styleable.PrivacyPolicyButton_privacyPolicyColor;

	private Styleable() {
	}
}
