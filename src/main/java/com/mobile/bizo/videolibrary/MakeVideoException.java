/*
 * Unchecked, like ConcatException; callers read the exit code from the public field.
 */
package com.mobile.bizo.videolibrary;

/**
 * Encoding a batch of frames into a part video failed; carries FFmpeg's exit code.
 */
public final class MakeVideoException extends RuntimeException {
	public final int exitCode;

	public MakeVideoException(int exitCode) {
		super("FFmpeg making video from frames failed, exitCode=" + exitCode);
		this.exitCode = exitCode;
	}
}
