package com.dalnovex.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalnovex.visualizer.FftData;

public final class BarGraphRenderer extends Renderer {

	private float[] points;
	private Paint paint;
	private int[] bandFrequencies;

	public BarGraphRenderer(int color) {
		this(new int[] { 
						50, 100, 200, 400, 600, 800, 1000, 1400, 1800, 3000,
						5000, 12000 }, color);
	}

	/**
	 * Renders the FFT data as a series of lines, in histogram form
	 * 
	 * @param bandFrequencies
	 *            - bands array
	 * @param color
	 *            - The Paint color to use when drawing the lines
	 */
	private BarGraphRenderer(int[] bandFrequencies, int color) {
		this.bandFrequencies = bandFrequencies;
		paint = new Paint();
		paint.setColor(color);

		// Each bar is one line of four floats (x0, y0, x1, y1), so this holds at most 12 bands.
		points = new float[48];
	}

	@Override
	public final void render(Canvas canvas, FftData data) {
		int bandsCount = bandFrequencies.length;
		
		// For a 1200 px width and 12 bands, spacing is 1200/12/10 = 10 and barWidth is (1200 -
		// 130)/12 = 89.
		int spacing = canvas.getWidth() / bandsCount / 10;
		int barWidth = (canvas.getWidth() - (spacing * (bandsCount + 1))) / bandsCount;
		paint.setStrokeWidth(barWidth);

		double magnitude;		
		int freqbandIndex;
		// For a sample rate of 44100 and a capture size of 1024, each bin is 44100/1024 ≈ 43.1 Hz,
		// and bin k is held in bytes 2k and 2k+1.
		float hzPerBin = this.sampleRate * 1.0f / this.captureSize; // Hz per bin
				
		for (int i = 0; i < bandsCount; i++) {

			freqbandIndex = Math.max(0, Math.min(2 * Math.round(bandFrequencies[i] / hzPerBin), data.bytes.length - 1));

			// The index is rounded down to even, and that byte and the next are squared and summed
			// as one pair.
			magnitude = data.bytes[freqbandIndex - freqbandIndex % 2]
						* data.bytes[freqbandIndex - freqbandIndex % 2] + data.bytes[freqbandIndex - freqbandIndex % 2 + 1]
						* data.bytes[freqbandIndex - freqbandIndex % 2 + 1];
			magnitude /= 32258;
			points[i * 4] = (spacing * (i + 1)) + (barWidth * (i + 0.5f));
			points[i * 4 + 2] = points[i * 4];
			points[i * 4 + 1] = canvas.getHeight();
			// Bars rise from the bottom edge, and their height is proportional to magnitude.
			points[i * 4 + 3] = canvas.getHeight() - (int) (magnitude * canvas.getHeight());
		}

		canvas.drawLines(points, paint);
	}
}
