/*
 * Callback that receives a float progress value from a running task.
 */
package com.mobile.bizo.reversesound;

interface ProgressListener {
  void onProgress(float progress);
}
