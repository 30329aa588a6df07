package com.mobile.bizo.reversesound;

final class SecondPassProgressListener implements ProgressListener {

  private ReverseTask task;

  SecondPassProgressListener(ReverseTask task) {
    this.task = task;
  }

  @Override
  public final void onProgress(float progress) {
    // Weighted like the first pass. It is stored so the first pass's listener adds it into the
    // total it publishes.
    this.task.progressEnd = task.progressCap * progress * (task.mode == PartChooser.ReversingMode.REVERSED ? 1 : 0.5f);
    // publishProgress receives in fact progress (not diff to progress). We need to keep it in memory
    this.task.publishProgress(this.task.progressStart + this.task.progressEnd + this.task.getRemoveMetadataTime());
  }

}
