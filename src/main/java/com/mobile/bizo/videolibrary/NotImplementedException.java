/*
 * Unchecked, with a fixed message; it carries no detail about which member was called.
 */
package com.mobile.bizo.videolibrary;

/**
 * Thrown by library members that the application class must override.
 */
public class NotImplementedException extends RuntimeException {
	public NotImplementedException() {
		super("Not implemented: the application class must override this method");
	}
}
