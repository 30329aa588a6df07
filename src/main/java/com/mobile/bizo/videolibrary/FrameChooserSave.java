/*
 * Field holder with no logic, written and read by FrameChooser; being Serializable, every field it
 * holds must be of a serializable type.
 */
package com.mobile.bizo.videolibrary;

import java.io.Serializable;

/**
 * Serializable snapshot of FrameChooser state. The resolution uses Integer fields so that null
 * means the size is unknown.
 */
class FrameChooserSave implements Serializable {
	int moviePosition;

	int startTimeMs;
	int endTimeMs;

	int showedFrameTimeMs;

	private boolean videoValidated;
	int durationMs;
	Integer sourceVideoResolutionWidth;
	Integer sourceVideoResolutionHeight;
	int sourceVideoRotation;

	int savedScreenOrientation;

	int nextHintIndex;
}
