/*
 * Extraction runs on a frame grid anchored at the selection start, so the range, rate and
 * selection start must all be set before the first nextBatch. Each nextBatch deletes the previous
 * batch, sizes the next one by free space, runs FFmpeg from the grid time of its first frame and
 * counts the files produced. A null result ends the part, and release removes what is left.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Extracts the frames of one part of a video with FFmpeg, a batch at a time, into the part folder.
 * Each batch is a numbered image sequence (from 1, in time order) that FFmpegManager.encodeVideo
 * turns into one part video; the frames of a batch are deleted when the next one is requested, so
 * the folder holds one batch at most.
 */
public final class BatchFrameDumper {
	/** Longest batch: 10 s of frames at 25 fps. */
	private static final int MAX_FRAMES_PER_BATCH = 250;
	/** Estimated size of one extracted frame, as EditorTask estimates it. */
	private static final long FRAME_SIZE_ESTIMATE = 102400;

	private Context context;
	private File inputFile;
	private File outputDir;
	private float movieDuration;
	private float frameRate = 25;
	private float startPerc;
	private float endPerc = 1;
	private float selectionStartPerc;
	private int width = -1;
	private int height = -1;
	private int framesDone;
	private int batchIndex;
	/**
	 * Asked of FFmpegManager on the first batch only; null means not asked yet.
	 */
	private Boolean noAutorotate;
	/**
	 * Prefix of the batch on disk, null before the first; the underscore keeps batch1_ from
	 * matching batch10_ files.
	 */
	private String currentPrefix;

	/** Seconds extracted so far, summed by the UsageManager progress wrapper. */
	float progress;
	ProgressCallback progressListener;

	public BatchFrameDumper(Context context, File inputFile, File outputDir, float movieDuration) {
		this.context = context;
		this.inputFile = inputFile;
		this.outputDir = outputDir;
		this.movieDuration = movieDuration;
	}

	public final void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * The part as fractions of the whole movie, e.g. 0.25 to 0.5.
	 */
	public final void setRange(float startPerc, float endPerc) {
		this.startPerc = startPerc;
		this.endPerc = endPerc;
	}

	public final void setProgressListener(ProgressCallback progressListener) {
		this.progressListener = progressListener;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Start of the whole selection that this part belongs to, as a fraction of the movie: output
	 * frame k is at k / frameRate s from there.
	 */
	public final void setSelectionStart(float selectionStartPerc) {
		this.selectionStartPerc = selectionStartPerc;
	}

	/**
	 * The first output frame at or after the given point of the movie; a hundredth of a frame of
	 * float error is ignored. Parts that meet at a point so hold each output frame once.
	 */
	private int gridFrame(float perc) {
		// Example: 10 s movie, 25 fps, selection start 0.2, perc 0.25 gives 0.05 × 10 × 25 = 12.5,
		// less 0.01 is 12.49, ceiling 13. A product of 25.0000001 from float error gives 25 this
		// way, not 26.
		return (int) Math.ceil((double) (perc - selectionStartPerc) * movieDuration * frameRate - 0.01);
	}

	private int getTotalFrames() {
		// Never negative: a range ending before it starts yields 0. Continuing the example with
		// endPerc 0.5: 75 − 13 = 62 frames.
		return Math.max(0, gridFrame(endPerc) - gridFrame(startPerc));
	}

	/**
	 * Seconds of the part, the length that all its batches give together.
	 */
	final float getDuration() {
		return (endPerc - startPerc) * movieDuration;
	}

	/**
	 * Seconds of video that the part videos made from all batches hold together.
	 */
	public final float getAllTimeToJoin() {
		// Counts whole frames, so it can differ from getDuration: 62 / 25 = 2.48 s against 2.5 s
		// for 0.25 to 0.5 of a 10 s movie.
		return getTotalFrames() / frameRate;
	}

	/**
	 * Extracts the next batch of frames, or returns null when the part is done.
	 */
	public final EditorTaskItem nextBatch() throws FFmpegException {
		// The previous batch is deleted first, so its item's frames must be consumed before the
		// next call.
		deleteCurrentFrames();
		int totalFrames = getTotalFrames();
		if (framesDone >= totalFrames) {
			return null;
		}
		// As many frames as the free space holds twice over, at least one and at most the maximum.
		long fitting = getAvailableSpace(outputDir) / FRAME_SIZE_ESTIMATE / 2;
		int frames = (int) Math.max(1, Math.min(Math.min(MAX_FRAMES_PER_BATCH, fitting), totalFrames - framesDone));
		if (noAutorotate == null) {
			noAutorotate = FFmpegManager.supportsNoAutorotate(context);
		}
		currentPrefix = String.format(Locale.US, "batch%d_", batchIndex);
		// Grid time of this batch's first frame; in the example, 0.2 × 10 + (13 + 0) / 25 = 2.52
		// s.
		float startTime = selectionStartPerc * movieDuration + (gridFrame(startPerc) + framesDone) / frameRate;
		FFmpegExecutionResult result = FFmpegManager.extractFrames(context, inputFile.getAbsolutePath(), startTime,
				frames / frameRate, frameRate, width, height, outputDir, currentPrefix + "%05d.jpg", noAutorotate,
				FFmpegManager.wrapCallback(new UsageManager(this)));
		if (result.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
			// A full disk is recognised from FFmpeg's log or from less than one frame's worth of
			// space being left.
			if ((result.log != null && result.log.contains("No space left on device")) || getAvailableSpace(outputDir) < FRAME_SIZE_ESTIMATE) {
				throw new NotEnoughSpaceException(result);
			}
			throw new FFmpegException(result);
		}
		int extracted = countCurrentFrames();
		// The video ended before the part did: nothing more to extract.
		if (extracted == 0) {
			framesDone = totalFrames;
			return null;
		}
		EditorTaskItem item = new EditorTaskItem(this, new File(outputDir, currentPrefix + "%05d.jpg").getAbsolutePath(),
				framesDone, extracted, result);
		// Advances by the frames requested, so the next batch starts on the grid right after this
		// one.
		framesDone += frames;
		batchIndex++;
		return item;
	}

	private int countCurrentFrames() {
		String[] names = outputDir.list();
		int count = 0;
		if (names != null) {
			for (String name : names) {
				if (name.startsWith(currentPrefix)) {
					count++;
				}
			}
		}
		return count;
	}

	private void deleteCurrentFrames() {
		File[] files = outputDir.listFiles();
		if (currentPrefix == null || files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(currentPrefix)) {
				file.delete();
			}
		}
	}

	/**
	 * Deletes the frames still on disk and the part folder.
	 */
	public final void release() {
		deleteCurrentFrames();
		outputDir.delete();
		progressListener = null;
	}

	/**
	 * Bytes free for this app where the file is, or in its nearest existing parent.
	 */
	public static long getAvailableSpace(File file) {
		// Walking up lets the space be read before outputDir exists; with no existing ancestor the
		// result is 0.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file != null ? file.getUsableSpace() : 0;
	}

	/**
	 * Number of CPU cores listed by the system, or -1 when unknown.
	 */
	public static int getNumberOfCores() {
		try {
			String[] cpus = new File("/sys/devices/system/cpu/").list();
			if (cpus != null) {
				int count = 0;
				for (String name : cpus) {
					// Counts cpu0, cpu1 and so on, skipping entries such as cpufreq and cpuidle.
					if (name.matches("cpu[0-9]+")) {
						count++;
					}
				}
				if (count > 0) {
					return count;
				}
			}
		} catch (SecurityException e) {
			// Unknown
		}
		return -1;
	}

	/**
	 * FFmpeg failed to extract a batch; executionInfo holds its command, log and exit code.
	 */
	public static class FFmpegException extends Exception {
		public final FFmpegExecutionResult executionInfo;

		public FFmpegException(FFmpegExecutionResult executionInfo) {
			super("FFmpeg frame extraction failed, exitCode=" + executionInfo.exitCode);
			this.executionInfo = executionInfo;
		}
	}

	/**
	 * The extraction failed because the storage is full.
	 */
	public static class NotEnoughSpaceException extends FFmpegException {
		public NotEnoughSpaceException(FFmpegExecutionResult executionInfo) {
			super(executionInfo);
		}
	}
}
