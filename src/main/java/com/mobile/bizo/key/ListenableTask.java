/*
 * The contract between a task and TaskManager: start runs the task, and setListener swaps who
 * hears about it.
 */
package com.mobile.bizo.key;

/**
 * A background task run through TaskManager. setListener(listener) reports progress 0 and, when
 * the task already finished, its kept result at once; a null listener makes it keep its result.
 */
public interface ListenableTask {
	void start();

	void setListener(TaskListener listener);
}
