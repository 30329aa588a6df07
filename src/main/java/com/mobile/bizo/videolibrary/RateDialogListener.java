package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;
import android.widget.RatingBar;

/**
 * The rate dialog's buttons: the negative one only sets the hide flag, the positive one rates.
 */
final class RateDialogListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;
	private RatingBar ratingBar;
	private int lowRateMaxStars;
	private int lowRateDelayMs;
	private BaseActivity.OnRateListener listener;

	RateDialogListener(BaseActivity activity, RatingBar ratingBar, int lowRateMaxStars, int lowRateDelayMs, BaseActivity.OnRateListener listener) {
		this.activity = activity;
		this.ratingBar = ratingBar;
		this.lowRateMaxStars = lowRateMaxStars;
		this.lowRateDelayMs = lowRateDelayMs;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.onRateChosen(ratingBar, lowRateMaxStars, lowRateDelayMs, listener);
		} else {
			activity.setHideFlag();
		}
	}
}
