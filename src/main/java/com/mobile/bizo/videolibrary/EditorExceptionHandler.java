/*
 * Installed on an extraction thread. An uncaught exception is logged and its stack trace is saved
 * in the report under a key carrying the thread index. The task is then marked UNKNOWN_ERROR
 * before recordFailure runs.
 */
package com.mobile.bizo.videolibrary;

import android.util.Log;

final class EditorExceptionHandler implements Thread.UncaughtExceptionHandler
{
  private EditorTask task;
  private int threadIndex;

  EditorExceptionHandler(EditorTask task, int threadIndex)
  {
    this.task = task;
    this.threadIndex = threadIndex;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    Log.e("EditorTask", "Thread exception", throwable);
    this.task.reportLogger.putCustomData(this.task.prefixKey("extractionThread" + this.threadIndex), "Exception: " + EditorTask.stackTraceToString(throwable));
    this.task.result = EditorTask.Result.UNKNOWN_ERROR;
    this.task.recordFailure(throwable);
  }
}
