/*
 * Keeps the frame chooser's selected range in step with the range seek bar and previews the frame
 * at the end that moved. It warns when the user releases a selection shorter than one second.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;
import android.widget.Toast;

import com.mobile.bizo.reversesound.R;

final class ShortMovieWarningListener implements RangeChangeListener {
	private Toast shortMovieToast;
	private FrameChooser frameChooser;

	ShortMovieWarningListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
		shortMovieToast = Toast.makeText(frameChooser, R.string.short_movie_warning, Toast.LENGTH_SHORT);
	}

	@Override
	public final void onRangeChanged(RangeSeekBar seekBar, Object minValue, Object maxValue, boolean isTouching) {
		Integer min = (Integer) minValue;
		Integer max = (Integer) maxValue;
		// When both values differ from the stored ones, the start wins, so only one frame is shown
		// per change.
		if(min != frameChooser.startTimeMs) {
			frameChooser.showFrameAt(min);
		} else if(max != frameChooser.endTimeMs) {
			frameChooser.showFrameAt(max);
		}
		frameChooser.startTimeMs = min;
		frameChooser.endTimeMs = max;

		if(!isTouching && frameChooser.endTimeMs - frameChooser.startTimeMs < 1000) {
			// The toast is shown only if it is not already visible, so repeated changes do not
			// stack duplicate warnings.
			if(shortMovieToast == null || shortMovieToast.getView() == null || shortMovieToast.getView().getWindowVisibility() != View.VISIBLE) {
				shortMovieToast.show();
			}
		}
	}
}
