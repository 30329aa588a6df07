/*
 * Receives the result of an edit: the output path with extra data, or an error.
 */
package com.mobile.bizo.videolibrary;

public abstract interface EditorCallback {
	public abstract void onVideoReady(String videoPath, boolean internalVideo, Object data);

	public abstract void onFailure(Object error);
}
