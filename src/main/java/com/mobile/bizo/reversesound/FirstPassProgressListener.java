/*
 * Stores the first pass's progress in the shared ReverseTask, scaled by progressCap and halved
 * unless the mode is REVERSED, then publishes the total across the passes.
 */
package com.mobile.bizo.reversesound;

final class FirstPassProgressListener implements ProgressListener {

  private ReverseTask task;

  FirstPassProgressListener(ReverseTask task) {
    this.task = task;
  }

  @Override
  public final void onProgress(float progress) {
    this.task.progressStart = task.progressCap * progress * (task.mode == PartChooser.ReversingMode.REVERSED ? 1 : 0.5f);
    this.task.publishProgress(this.task.progressStart + this.task.progressEnd + this.task.getRemoveMetadataTime());
  }

}
