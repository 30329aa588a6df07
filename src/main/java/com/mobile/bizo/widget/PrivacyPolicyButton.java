/*
 * Builds a transparent, single-line, left-aligned button that shows the privacy policy label and
 * icon, with the icon tinted to match the text color. Each constructor passes its attribute set to
 * init (null when built from code only), and init reads the color, sets text, icon, tint and a
 * PrivacyPolicyClickListener holding this button.
 */
package com.mobile.bizo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import com.mobile.bizo.resources.Styleable;
import com.mobile.bizo.reversesound.R;

/* Transparent button showing the privacy policy label and icon, tinted with the text color. */
public class PrivacyPolicyButton extends TextFitButton {
	/**
	 * Guards init so the setup runs only once per instance, even if it is called again.
	 */
	private boolean initialized = false;
	private Bitmap policyIcon;
	
	public PrivacyPolicyButton(Context context) {
		super(context);
		init(null);
	}

	public PrivacyPolicyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PrivacyPolicyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}	
	
	private void init(AttributeSet attrs) {
		if(!initialized) {
			setBackgroundColor(Color.argb(0, 0, 0, 0));
			
			setRelPadding(new RelativePadding(0.25f, 0.1f, 0.05f, 0.1f));
			setMaxLines(1);
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// White is used both when no attributes are given and when the attribute is not set.
			int textColor = Color.WHITE;
			if(attrs != null) {
				TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.PrivacyPolicyButton);
				textColor = a.getColor(Styleable.PrivacyPolicyButton_privacyPolicyColor, Color.WHITE);
				// The TypedArray is read before recycle, since it must not be used after being
				// returned.
				a.recycle();
			}
			
			setTextColor(textColor);
			
			setText(R.string.privacy_policy);
			
			policyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.privacy_policy);
			setBitmap(policyIcon, new RectF(0.025f, 0.1f, 0.775f, 0.1f), Matrix.ScaleToFit.CENTER);
			
			// Create tint matrix based on text/icons color
			ColorMatrix iconColor = new ColorMatrix(
					new float[] { Color.red(textColor) / 255.0f, 0, 0, 0, 0, 0, Color.green(textColor) / 255.0f, 0, 0, 0, 0, 0, Color.blue(textColor) / 255.0f, 0, 0, 0, 0, 0,
							Color.alpha(textColor) / 255.0f, 0 });
			// The 4x5 matrix scales each channel by the text color's component over 255 with no
			// offsets. For example, text color (255, 128, 0, 255) keeps red, multiplies green by
			// about 0.5 and removes blue.
			setIconColorFilter(iconColor);
			
			setOnClickListener(new PrivacyPolicyClickListener(this));
			// Set only at the end, so a failure during setup leaves the flag false.
			initialized = true;
		}		
	}
}
