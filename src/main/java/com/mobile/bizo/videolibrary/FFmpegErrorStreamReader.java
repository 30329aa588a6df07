/*
 * Drains a process's stderr line by line and is meant to run on its own thread. Each line goes to
 * an optional listener and is appended to a builder supplied by the caller.
 */
package com.mobile.bizo.videolibrary;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reader used for getting error stream during FFmpeg execution
 */
final class FFmpegErrorStreamReader implements Runnable {
	private Process process;
	private FFmpegLineListener lineListener;
	private StringBuilder output;

	FFmpegErrorStreamReader(Process process, FFmpegLineListener lineListener,
			StringBuilder ffmpegOutput) {
		this.process = process;
		this.lineListener = lineListener;
		output = ffmpegOutput;
	}

	@Override
	public final void run() {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				process.getErrorStream()));

		try {
			// The loop ends at end of stream, which readLine signals by returning null once the
			// process closes stderr.
			while (true) {
				String tmpLine = br.readLine();
				if (tmpLine == null) {
					break;
				}
				if (lineListener != null) {
					lineListener.onOutputLine(tmpLine);
				}

				// Each line gets a trailing newline, and the builder holds the full log only after
				// run returns.
				output.append(tmpLine).append("\n");
			}
		} catch (IOException e) {
			Log.e("FFmpegManager", "Exception while reading from error stream: ", e);
		} finally {
			try {
				br.close();
			} catch (IOException e) {}
		}
	}
}
