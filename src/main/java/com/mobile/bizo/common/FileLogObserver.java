/*
 * Lets one FileObserver feed several listeners. Every event on the watched path goes, in array
 * order, to each EventCallback along with the path given at construction. LoggerSPEventCallback
 * writes these events to a persistent LoggerSP.
 */
package com.mobile.bizo.common;

import android.os.FileObserver;

/**
 * Watches one file or folder and hands every event to its callbacks.
 */
public class FileLogObserver extends FileObserver {
	/** Every event except plain reads, which would flood the log while a file is played. */
	public static final int MASK_ALL_EXCEPT_ACCESS = FileObserver.ALL_EVENTS & ~FileObserver.ACCESS;

	public interface EventCallback {
		/** observedPath is the watched path; path is the name inside it, or null for itself. */
		void onEvent(String observedPath, int event, String path);
	}

	/** Writes each event, with the observer's name, to a LoggerSP. */
	public static class LoggerSPEventCallback implements EventCallback {
		private final LoggerSP logger;
		private final String name;

		public LoggerSPEventCallback(LoggerSP logger, String name) {
			this.logger = logger;
			this.name = name;
		}

		@Override
		public void onEvent(String observedPath, int event, String path) {
			// With a null logger the callback does nothing.
			if (logger != null) {
				logger.log("FileLogObserver " + name + ": event=" + event + ", observed=" + observedPath
						+ (path != null ? ", path=" + path : ""));
			}
		}
	}

	private final String observedPath;
	private final EventCallback[] callbacks;

	public FileLogObserver(String path, int mask, EventCallback[] callbacks) {
		super(path, mask);
		this.observedPath = path;
		this.callbacks = callbacks;
	}

	@Override
	public void onEvent(int event, String path) {
		for (EventCallback callback : callbacks) {
			callback.onEvent(observedPath, event, path);
		}
	}
}
