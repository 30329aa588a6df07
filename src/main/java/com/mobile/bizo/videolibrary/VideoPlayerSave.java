/*
 * Serializable snapshot that VideoPlayer stores under videoPlayerSave to restore playback
 * position, open count and ad state after recreation.
 */
package com.mobile.bizo.videolibrary;

import java.io.Serializable;

class VideoPlayerSave implements Serializable {
	private static final long serialVersionUID = 1L;
	boolean isMoviePlaying;
	int moviePosition;
	int entries;
	boolean adShowed;
	String lastPlayerAppPackage;
}
