/*
 * Holds one waveform capture; the constructor stores the array it is given.
 */
package com.dalnovex.visualizer;

/**
 * One waveform capture of the Visualizer: 8-bit unsigned samples.
 */
public final class WaveData {

	public byte[] bytes;

	public WaveData(byte[] bytes) {
		this.bytes = bytes;
	}
}
