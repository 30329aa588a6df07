/*
 * Receives a range seek bar's new bounds and whether tracking continues.
 */
package com.mobile.bizo.videolibrary;

public interface RangeChangeListener {
  void onRangeChanged(RangeSeekBar rangeSeekBar, Object minValue, Object maxValue, boolean isTracking);
}
