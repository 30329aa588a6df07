/*
 * Receives the outcome of loading a sound. A successful load opens the part chooser with the
 * sound's path, waveform and duration; a failed load shows a long toast instead. Progress updates
 * are ignored.
 */
package com.mobile.bizo.reversesound;

import android.widget.Toast;

import com.mobile.bizo.key.TaskListener;
import com.mobile.bizo.key.TaskResult;

final class MovieOpenCallback implements TaskListener {
	private MainActivity activity;

	MovieOpenCallback(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void onMovieLoaded(TaskResult opResult) {
		if (opResult.isSuccessful()) {
			// The task stores a SoundInfo as its data on success, so this cast matches what
			// SoundPreparationTask produces.
			SoundInfo soundInfo = (SoundInfo) opResult.getData();
			MainActivity.startPartChooser(activity, soundInfo.path, soundInfo.waveformSamples, soundInfo.durationMs);
			return;
		}
		Toast.makeText(activity.getApplicationContext(), R.string.movie_opening_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onProgress(String progressMsg, Integer progress) {
	}
}
