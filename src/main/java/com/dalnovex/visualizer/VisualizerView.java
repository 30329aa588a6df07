/*
 * Draws audio spectra. link attaches an android.media.audiofx.Visualizer to a player's audio
 * session. Each FFT callback stores a private copy of the capture and requests a redraw, and
 * onDraw hands that copy with the view's bounds to every renderer in the order they were added.
 * release, which link also runs first, ends the captures and clears the stored data, so drawing
 * stops.
 */
package com.dalnovex.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.dalnovex.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the FFT captures of a MediaPlayer's audio session through its renderers.
 */
public class VisualizerView extends View implements Visualizer.OnDataCaptureListener {

	private Visualizer visualizer;
	private List<Renderer> renderers = new ArrayList<Renderer>();
	private FftData fftData;
	private Rect rect = new Rect();

	public VisualizerView(Context context) {
		super(context);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts FFT captures on the player's audio session, at half the highest capture rate. Where
	 * the audio effect is unavailable nothing is captured and nothing is drawn.
	 */
	public void link(MediaPlayer player) {
		release();
		try {
			visualizer = new Visualizer(player.getAudioSessionId());
			// The rate is in millihertz; the two flags turn waveform captures off and FFT captures
			// on.
			visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, false, true);
			visualizer.setEnabled(true);
		} catch (RuntimeException e) {
			visualizer = null;
		}
	}

	/**
	 * Sets the renderer up with the capture's rate (Hz), sampling rate (Hz) and size, so link
	 * comes first.
	 */
	public void addRenderer(Renderer renderer) {
		if (renderer == null) {
			return;
		}
		if (visualizer != null) {
			// Both rates come in millihertz and are turned into hertz: a maximum of 20000 gives 10
			// Hz captures, and a sampling rate of 44100000 gives 44100.
			renderer.setup(Visualizer.getMaxCaptureRate() / 2000f,
					visualizer.getSamplingRate() / 1000, visualizer.getCaptureSize());
		}
		renderers.add(renderer);
	}

	/**
	 * Stops the captures and frees the audio effect; the view draws nothing after that.
	 */
	public void release() {
		if (visualizer != null) {
			visualizer.setEnabled(false);
			visualizer.release();
			visualizer = null;
		}
		// Clearing the capture makes onDraw return early until a new capture arrives.
		fftData = null;
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
		// The clone gives the renderers an array that later callbacks cannot change;
		// postInvalidate can be called from any thread.
		fftData = new FftData(fft.clone());
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fftData == null) {
			return;
		}
		// One Rect is reused for every frame and set to the view's current full size.
		rect.set(0, 0, getWidth(), getHeight());
		for (Renderer renderer : renderers) {
			renderer.renderFft(canvas, fftData, rect);
		}
	}
}
