package com.mobile.bizo.videolibrary;

final class NumberTypeOrdinalMap {
  /**
   * Maps each NumberType ordinal to a fixed case number; entries not set below stay 0.
   */
  static final int[] indices = new int[RangeSeekBar.NumberType.values().length];
  
  static {
    // Each entry is guarded on its own so a missing constant leaves only its own slot at 0.
    try {
      indices[RangeSeekBar.NumberType.LONG.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
      ;
    }
    
    try {
      indices[RangeSeekBar.NumberType.DOUBLE.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
      ;
    }  
    
    try {
      indices[RangeSeekBar.NumberType.INTEGER.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
      ;
    }  
    
    try {
      indices[RangeSeekBar.NumberType.FLOAT.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {
      ;
    }
    
    try {
      indices[RangeSeekBar.NumberType.SHORT.ordinal()] = 5;
    } catch (NoSuchFieldError ex) {
      ;
    }
    
    try {
      indices[RangeSeekBar.NumberType.BYTE.ordinal()] = 6;
    } catch (NoSuchFieldError ex) {
      ;
    }
    
    try {
      indices[RangeSeekBar.NumberType.BIG_DECIMAL.ordinal()] = 7;
    } catch (NoSuchFieldError ex) {
      ;
    }
  }
}
