/*
 * Immutable outcome of a processing step: the output path and a success flag.
 */
package com.mobile.bizo.reversesound;

public final class ProcessResult {
  public final String path;
  public final boolean successful;

  public ProcessResult(String path, boolean successful) {
    this.path = path;
    this.successful = successful;
  }
}
