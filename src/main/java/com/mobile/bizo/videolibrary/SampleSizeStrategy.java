/*
 * Declares a contract that turns a width and height into one integer sample size, computed by
 * implementations not shown here.
 */
package com.mobile.bizo.videolibrary;

public abstract interface SampleSizeStrategy
{
  public abstract int calculateSampleSize(int width, int height);
}
