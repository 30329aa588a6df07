/*
 * Callback that is handed a ProcessResult when a processing step ends.
 */
package com.mobile.bizo.reversesound;

public interface ResultCallback {
  void onResult(ProcessResult result);
}
