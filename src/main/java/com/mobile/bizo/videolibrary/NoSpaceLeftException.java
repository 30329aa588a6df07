/*
 * Checked IOException subclass, so existing IOException handlers also catch it; it can carry a
 * message or wrap a cause.
 */
package com.mobile.bizo.videolibrary;

import java.io.IOException;

/**
 * A file could not be written in full because the storage is full.
 */
public final class NoSpaceLeftException extends IOException {
	public NoSpaceLeftException(String message) {
		super(message);
	}

	public NoSpaceLeftException(Throwable cause) {
		super(cause);
	}
}
