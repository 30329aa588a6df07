/*
 * Holds what one FFmpeg run produced: the command, captured log, running time and exit code are
 * fixed at construction. A result status and arbitrary attached data stay mutable, so callers may
 * set them afterwards.
 */
package com.mobile.bizo.videolibrary;

import java.util.Arrays;
import java.util.List;

/**
 * Small structure for storing FFmpeg execution results
 */
public final class FFmpegExecutionResult {	
	public final String log;
	public final float runningTime;
	public final int exitCode;
	private List<String> command;
	
	FFmpegManager.FFmpegResult result;
	Object data;

	/**
	 * Leaves result null; setResult can fill it in later.
	 */
	public FFmpegExecutionResult(List<String> command, String log, float runningTime, int exitCode) {
		this(command, log, runningTime, exitCode, null);
	}
	
	public FFmpegExecutionResult(List<String> command, String log, float runningTime,
			int exitCode, FFmpegManager.FFmpegResult result) {
		super();
		this.command = command;
		this.log = log;
		this.runningTime = runningTime;
		this.exitCode = exitCode;
		this.result = result;
	}

	public final FFmpegManager.FFmpegResult getResult() {
		return result;
	}

	public final void setResult(FFmpegManager.FFmpegResult result) {
		this.result = result;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	@Override
	public final String toString() {
		// Requires command to be non-null, because its elements are converted with toArray before
		// printing.
		return "{command="+Arrays.toString(command.toArray())+" ; log="+log+" ; runningTime="+runningTime+" ; exitCode="+exitCode+" ; result="+result+" ; data="+data+"}";
	}
}
