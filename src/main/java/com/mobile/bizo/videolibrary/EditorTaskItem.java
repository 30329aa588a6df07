/*
 * Holds a name with its FFmpeg execution result as immutable fields.
 */
package com.mobile.bizo.videolibrary;

public final class EditorTaskItem {
	public final String name;
	public final FFmpegExecutionResult config;

	public EditorTaskItem(BatchFrameDumper dumper, String name, int first, int second, FFmpegExecutionResult result) {
		this.name = name;
		this.config = result;
	}
}
