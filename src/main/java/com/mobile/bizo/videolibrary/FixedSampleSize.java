/*
 * Ignores the image size and always returns the sample size given at construction.
 */
package com.mobile.bizo.videolibrary;

final class FixedSampleSize implements SampleSizeStrategy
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
