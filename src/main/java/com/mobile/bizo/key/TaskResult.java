/*
 * Holds three fields fixed at construction (finished, success and message) plus one data slot that
 * can be set later and is null until then.
 */
package com.mobile.bizo.key;

/**
 * Outcome of a ListenableTask, with the data it produced.
 */
public class TaskResult {
	private final boolean finished;
	private final boolean success;
	private final String message;
	private Object data;

	public TaskResult(boolean finished, boolean success, String message) {
		this.finished = finished;
		this.success = success;
		this.message = message;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isSuccessful() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
