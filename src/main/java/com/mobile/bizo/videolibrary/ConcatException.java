/*
 * Unchecked, so it passes through code without a throws clause; the exit code stays readable in a
 * public field.
 */
package com.mobile.bizo.videolibrary;

/**
 * Joining the part videos with FFmpeg failed; carries FFmpeg's exit code.
 */
public final class ConcatException extends RuntimeException {
	public final int exitCode;

	public ConcatException(int exitCode) {
		super("FFmpeg concat failed, exitCode=" + exitCode);
		this.exitCode = exitCode;
	}
}
