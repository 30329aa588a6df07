/*
 * Value holder for a video's resolution, rotation, duration, start time and whether it has audio;
 * only the first three fields are public, and the rest are visible only through toString.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Point;

/**
 * Holds basic information about a video
 *
 */
public final class VideoInfo {
	public final Point resolution;
	public final int rotation;
	public final Float duration;
	private Float startTime;
	private boolean hasAudio;

	public VideoInfo(Point resolution, int rotation, Float duration, Float startTime, boolean hasAudio) {
		super();
		this.resolution = resolution;
		this.rotation = rotation;
		this.duration = duration;
		this.startTime = startTime;
		this.hasAudio = hasAudio;
	}

	@Override
	public final String toString() {
		// Formats all five fields, and a null duration or start time prints as null.
		return new StringBuilder()
				.append("{resolution=").append(resolution)
				.append(" ; rotation=").append(rotation)
				.append(" ; duration=").append(duration)
				.append(" ; startTime=").append(startTime)
				.append(" ; hasAudio=").append(hasAudio)
				.append(" ; }").toString();
	}
}
