/*
 * Captures the arguments for one EditorTask.extractPart call so that part can run as a Runnable,
 * for example on its own thread. run forwards the stored part index, two float ranges, point and
 * factor unchanged.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Point;

final class EditorTaskStep implements Runnable
{
  private EditorTask task;
  private int partIndex;
  private float range1Start;
  private float range1End;
  private float range2Start;
  private float range2End;
  private Point point;
  private float factor;

  EditorTaskStep(EditorTask task, int partIndex, float range1Start, float range1End, float range2Start, float range2End, Point point, float factor)
  {
    this.task = task;
    this.partIndex = partIndex;
    this.range1Start = range1Start;
    this.range1End = range1End;
    this.range2Start = range2Start;
    this.range2End = range2End;
    this.point = point;
    this.factor = factor;
  }

  @Override
  public final void run()
  {
    this.task.extractPart(this.partIndex, this.range1Start, this.range1End, this.range2Start, this.range2End, this.point, this.factor);
  }
}
