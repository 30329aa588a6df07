package com.mobile.bizo.videolibrary;

public abstract interface SampleSizeCalculator2
{
  public abstract int calculateSampleSize(int width, int height);
}
