/*
 * Trims and reverses one segment of a file through SoxLibManager and stores the Boolean outcome in
 * the given results array at this task's index.
 */
package com.mobile.bizo.reversesound;

final class TrimReverseTask implements Runnable {
  private int index;
  private Boolean[] results;
  private String inputPath;
  private String outputPath;
  private long startMs;
  private long endMs;
  
  /**
   * The ReverseTask argument is accepted but not stored.
   */
  TrimReverseTask(ReverseTask task, Boolean[] results, int index, String inputPath, String outputPath, long startMs, long endMs) {
    this.results = results;
    this.index = index;
    this.inputPath = inputPath;
    this.outputPath = outputPath;
    this.startMs = startMs;
    this.endMs = endMs;
  }
  
  @Override
  public final void run() {
    // The index is passed to trimReverse as well; results must hold at least index + 1 slots, or
    // the store throws ArrayIndexOutOfBoundsException.
    this.results[index] = SoxLibManager.trimReverse(inputPath, outputPath, startMs, endMs, index);
  }
}
