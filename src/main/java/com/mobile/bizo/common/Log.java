/*
 * A static facade over android.util.Log with the same tags, messages and levels; every call passes
 * straight through, so either class can be used in its place.
 */
package com.mobile.bizo.common;

/**
 * The library's log: the same static calls as android.util.Log, handed on to it.
 */
public final class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
