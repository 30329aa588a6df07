/*
 * Picks a power-of-two bitmap sample size as the larger of a width-based value and a
 * pixel-count-based value. For example, a width of 1920 with a targetSize of 480 gives 2^ceil(log2
 * 4) = 4.
 */
package com.mobile.bizo.videolibrary;

final class SampleSizeCalculator implements SampleSizeStrategy {
  private int targetSize;
  private float pixelsPerUnit;
 
  SampleSizeCalculator(GalleryActivity activity, int targetSize, float pixelsPerUnit) {
    this.targetSize = targetSize;
    this.pixelsPerUnit = pixelsPerUnit;
  }
  
  private static double log2(double value) {
    return Math.log(value) / Math.log(2);
  }
  
  @Override
  public final int calculateSampleSize(int width, int height) {
    int sampleSizeByWidth = Math.max(1, (int)Math.pow(2, Math.ceil(log2((double) width / targetSize))));
    
    // A small result such as 2^-1 = 0.5 casts to 0, hence max(1, ...) keeps the size at least 1.
    int sampleSizeByPixelCount = Math.max(1, (int)Math.pow(2, Math.ceil(log2(Math.sqrt(width * 4 * height / pixelsPerUnit)))));
    
    return Math.max(sampleSizeByWidth, sampleSizeByPixelCount);
  }
}
