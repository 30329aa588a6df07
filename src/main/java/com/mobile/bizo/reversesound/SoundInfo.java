/*
 * Holds the analyzed facts about one sound file: its path, waveform samples and duration in
 * milliseconds.
 */
package com.mobile.bizo.reversesound;

public final class SoundInfo {
	public final long durationMs;
	public final String path;
	public final double[] waveformSamples;

	public SoundInfo(String movieFilePath, double[] samples, long duration) {
		path = movieFilePath;
		waveformSamples = samples;
		durationMs = duration;
	}

	/**
	 * A sound is valid only with a path, at least one sample and a positive duration. The duration
	 * of -1 that SoundPreparationTask uses on failure therefore makes it invalid.
	 */
	public final boolean isValid() {
		return path != null && waveformSamples != null && waveformSamples.length > 0 && durationMs > 0;
	}

	@Override
	public final String toString() {
		// Prints a sample count of 0 when the samples are null, so it can log invalid results.
		return new StringBuilder("PrepareSoundResult [soundPath=").append(path)
				.append(", waveformSamples.length=").append(waveformSamples != null ? waveformSamples.length : 0)
				.append(", durationMs=").append(durationMs).append("]").toString();
	}
}
