package com.mobile.bizo.videolibrary;

final class FixedSampleSize implements SampleSizeCalculator2
{
  private int sampleSize;

  public FixedSampleSize(int sampleSize)
  {
    this.sampleSize = sampleSize;
  }
  
  @Override
  public final int calculateSampleSize(int width, int height){
	  return sampleSize;
  }
}
