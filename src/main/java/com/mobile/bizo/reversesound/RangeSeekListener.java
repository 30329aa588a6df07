/*
 * Keeps the chooser's selection in sync with the range bar. It moves the marker that changed,
 * stores both bounds, and shows a reused toast when a finished selection is shorter than one
 * second.
 */
package com.mobile.bizo.reversesound;

import android.view.View;
import android.widget.Toast;

import com.mobile.bizo.common.Log;
import com.mobile.bizo.videolibrary.RangeChangeListener;
import com.mobile.bizo.videolibrary.RangeSeekBar;

final class RangeSeekListener implements RangeChangeListener {
	private PartChooser chooser;
	private Toast shortMovieToast;

	RangeSeekListener(PartChooser partChooser) {
		chooser = partChooser;
		// One toast is created up front and reused, so repeated warnings don't stack.
		shortMovieToast = Toast.makeText(partChooser, R.string.short_movie_warning, Toast.LENGTH_SHORT);
	}

	@Override
	public final void onRangeChanged(RangeSeekBar seekBar, Object newMinValue, Object newMaxValue,
			boolean isTracking) {
		Integer startTimeMs = (Integer) newMinValue;
		Integer endTimeMs = (Integer) newMaxValue;
		Log.i("FrameChooser", "startTimeMs=" + startTimeMs + ", endTimeMs=" + endTimeMs + ", durationMs="
				+ chooser.audioDurationMs);
		// Only one marker moves per event. A changed start takes priority, and the end marker
		// moves only when the start is unchanged.
		if (startTimeMs != chooser.startTimeMs) {
			chooser.setStartMarker(startTimeMs);
		} else {
			if (endTimeMs != chooser.endTimeMs) {
				chooser.setEndMarker(endTimeMs);
			}
		}
		// Both bounds are stored after the markers move, so the comparisons above see the previous
		// values.
		chooser.startTimeMs = startTimeMs;
		chooser.endTimeMs = endTimeMs;
		// The warning appears only once tracking has ended. For example, a selection from 2000 to
		// 2800 ms is 800 ms long and triggers the toast.
		if (!isTracking && chooser.endTimeMs - chooser.startTimeMs < 1000) {
			// The toast is shown again only when its view is not already visible.
			if (shortMovieToast == null || shortMovieToast.getView() == null || shortMovieToast.getView().getWindowVisibility() != View.VISIBLE) {
				shortMovieToast.show();
			}
		}
	}
}
