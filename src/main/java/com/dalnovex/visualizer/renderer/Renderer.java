package com.dalnovex.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dalnovex.visualizer.FftData;
import com.dalnovex.visualizer.WaveData;

public abstract class Renderer {

	/**
	 * Both fields stay zero until setup runs, and BarGraphRenderer divides by them, so setup must
	 * come before rendering.
	 */
	protected int sampleRate;
	
	protected int captureSize;
	
	private float[] waveBuffer;
	private float[] fftBuffer;

	public Renderer() {
		// Do nothing
	}
	
	/**
	 * Sets the sample rate and capture size used when rendering.
	 */
	public final void setup(float measureRate, int sampleRate, int captureSize) {
		this.sampleRate = sampleRate;
		this.captureSize = captureSize;
	}

	/** 
	 * Makes sure the waveform buffer is large enough for the given data.
	 */
	public final void renderWave(Canvas canvas, WaveData data, Rect inRect) {
	
		if (waveBuffer == null || waveBuffer.length < data.bytes.length * 4) {
			waveBuffer = new float[data.bytes.length * 4];
		}		
	}

	/**
	 * Makes sure the FFT buffer is large enough, then renders the FFT data to the canvas.
	 */
	public final void renderFft(Canvas canvas, FftData data, Rect inRect) {
		
		// The buffer only grows, to four floats per data byte, and is never shrunk.
		if (fftBuffer == null || fftBuffer.length < data.bytes.length * 4) {
			fftBuffer = new float[data.bytes.length * 4];
		}
		
		render(canvas, data);
	}
	
	public abstract void render(Canvas canvas, FftData data);
}
