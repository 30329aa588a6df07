/*
 * Wraps one FFT capture array; the constructor stores the array it is given, without copying it.
 */
package com.dalnovex.visualizer;

/**
 * One FFT capture of the Visualizer: pairs of (real, imaginary) bytes per frequency bin.
 */
public final class FftData {

	public byte[] bytes;

	public FftData(byte[] bytes) {
		this.bytes = bytes;
	}
}
