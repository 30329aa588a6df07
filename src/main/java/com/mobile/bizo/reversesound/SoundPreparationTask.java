/*
 * Finds a sound's duration and waveform on a background thread. If the file cannot be analyzed
 * directly, it extracts the audio with FFmpeg into temporary files in other formats and analyzes
 * those. The outcome becomes a TaskResult, which reaches a listener exactly once: either through
 * onPostExecute, or through setListener when the listener is attached after the work has finished.
 */
package com.mobile.bizo.reversesound;

import android.content.Context;
import android.os.AsyncTask;

import com.mobile.bizo.common.AcraLogger;
import com.mobile.bizo.common.Log;
import com.mobile.bizo.key.ListenableTask;
import com.mobile.bizo.key.TaskListener;
import com.mobile.bizo.key.TaskResult;
import com.mobile.bizo.videolibrary.FFmpegExecutionResult;
import com.mobile.bizo.videolibrary.FFmpegManager;
import com.mobile.bizo.videolibrary.FFmpegManager.FFmpegResult;

import java.io.File;

public final class SoundPreparationTask extends AsyncTask<Void, Void, Void> implements ListenableTask {
	/**
	 * The formats are tried in this order, and the first extraction that analyzes as valid stops
	 * the loop. The .wav file is tried only after all of these.
	 */
	private static String[] FORMATS = { ".amr", ".mp3", ".ogg" };
	/**
	 * Gathers extraction logs and analysis summaries from each attempt. They are sent as a report
	 * only when every attempt fails.
	 */
	private AcraLogger acraLogger;
	private String analyzingAudioMessage;
	private Context context;
	private TaskListener listener;
	/**
	 * Written in doInBackground and read on the main thread. It is cleared once it has been handed
	 * to a listener.
	 */
	private TaskResult result;
	private String soundPath;

	/**
	 * If a listener is attached, it gets the result and both fields are cleared so it cannot be
	 * delivered twice. Without a listener the result is kept for setListener to deliver later.
	 */
	@Override
	protected final void onPostExecute(Void voidArg) {
		if (listener != null) {
			listener.onMovieLoaded(result);
			result = null;
			listener = null;
		}
		super.onPostExecute(voidArg);
	}

	/**
	 * The progress message is loaded once here, so setListener can report it without a string
	 * lookup.
	 */
	public SoundPreparationTask(Context ctx, String movieFilePath) {
		context = ctx;
		soundPath = movieFilePath;
		analyzingAudioMessage = ctx.getString(R.string.prepare_analyzing_audio);
		acraLogger = new AcraLogger("\nPrepareSound_");
		acraLogger.setMaxCustomDataLength(3500, 500);
	}

	/**
	 * Runs with a single null Void argument, which doInBackground ignores.
	 */
	@Override
	public final void start() {
		execute(new Void[1]);
	}

	/**
	 * Each listener attached gets the analyzing message at progress 0 and, if the task has already
	 * finished, the result at once. Passing null detaches the listener.
	 */
	@Override
	public final void setListener(TaskListener taskListener) {
		listener = taskListener;
		if (listener != null) {
			taskListener.onProgress(analyzingAudioMessage, 0);
			if (result != null && result.isFinished()) {
				taskListener.onMovieLoaded(result);
			}
		}
	}

	/**
	 * The duration and the waveform each open and close their own SoxLibManager session, one after
	 * the other.
	 */
	private SoundInfo analyzeSound(String filePath) {
		long durationMs = getDurationMs(filePath);
		double[] waveformSamples = generateWaveform(filePath);
		return new SoundInfo(filePath, waveformSamples, durationMs);
	}

	/**
	 * Asks for 1000 waveform points. It returns null when initialization fails or when no samples
	 * come back, and null samples make the SoundInfo invalid.
	 */
	private double[] generateWaveform(String soundPath) {
		double[] waveformSamples = null;
		if (SoxLibManager.init(".", 1)) {
			try {
				Double[] samplesResult = SoxLibManager.genWaveform(soundPath, 1000);
				if (samplesResult.length > 0) {
					waveformSamples = new double[samplesResult.length];
					for (int i = 0; i < samplesResult.length; i++) {
						waveformSamples[i] = samplesResult[i];
					}
				}
			} finally {
				// The library is shut down in finally, so each session ends even if generating the
				// waveform throws.
				SoxLibManager.quit();
			}
		} else {
			acraLogger.putCustomData("genWaveform", "init failed");
		}
		return waveformSamples;
	}

	private long getDurationMs(String filePath) {
		// Stays -1 when initialization fails, which marks the duration as invalid.
		long result = -1;
		if (SoxLibManager.init(".", 1)) {
			try {
				result = SoxLibManager.audioLengthMs(filePath);
			} finally {
				SoxLibManager.quit();
			}
		} else {
			acraLogger.putCustomData("getDuration", "init failed");
		}
		return result;
	}

	/**
	 * The name depends only on the extension, so a later extraction to the same format overwrites
	 * the earlier file.
	 */
	private File getTempFile(String fileExt) {
		return new File(getPrepareDir(context), "temp" + fileExt);
	}

	private static File getPrepareDir(Context context) {
		File prepareDir = new File(context.getFilesDir(), "prepareDir");
		// The directory is created on every call, so callers can write into it at once. The result
		// of mkdirs is not checked.
		prepareDir.mkdirs();
		return prepareDir;
	}

	public static void clearPrepareDir(Context context) {
		// Deletes only the files directly inside the directory. listFiles returns null when the
		// directory cannot be listed, and then nothing is deleted.
		File[] fileList = getPrepareDir(context).listFiles();
		if (fileList != null) {
			for (File file : fileList) {
				boolean deleteSuccess = file.delete();
				Log.i("test", "file " + file.getAbsolutePath() + " deletion success=" + deleteSuccess);
			}
		}
	}

	protected final Void doInBackground(Void... voidArr) {
		// The extraction fallbacks here and the reversal after them run FFmpeg.
		FFmpegManager.ensureInstalled(context);
		// The original file is analyzed first. The extraction fallbacks run only if this result is
		// invalid.
		SoundInfo orgSoundInfo = analyzeSound(soundPath);
		Log.i("test", "orgSoundInfo, valid=" + orgSoundInfo.isValid());
		acraLogger.putCustomData("directSoundInfo", orgSoundInfo.toString());
		if (!orgSoundInfo.isValid()) {
			// Try extracting the audio track to other formats until one can be analyzed
			for (int i = 0; i < FORMATS.length; i++) {
				String ext = FORMATS[i];
				File tempFile = getTempFile(ext);
				// These extractions pass true and leave the later arguments null, unlike the .wav
				// call below, which passes false and 2.
				FFmpegExecutionResult executionResult = FFmpegCommands.buildTrimCommand(context, soundPath, null, null,
						tempFile.getAbsolutePath(), true, null, null);
				Log.i("test",
						"extract to format " + ext + ", time=" + executionResult.runningTime + ", log="
								+ executionResult.log);
				acraLogger.putCustomData(ext + " extract log", executionResult.log);
				// A failed extraction is not analyzed, so orgSoundInfo keeps the last invalid
				// result and the loop moves on to the next format.
				if (executionResult.getResult() == FFmpegResult.SUCCESS) {
					orgSoundInfo = analyzeSound(tempFile.getAbsolutePath());
					acraLogger.putCustomData(ext + " soundInfo", orgSoundInfo.toString());
					if (orgSoundInfo.isValid()) {
						break;
					}
				}
			}
			// This is the last resort. Its analysis is not checked here, because the validity
			// check below decides the final outcome.
			if (!orgSoundInfo.isValid()) {
				File wavFile = getTempFile(".wav");
				FFmpegExecutionResult executionResult = FFmpegCommands.buildTrimCommand(context, soundPath, null, null,
						wavFile.getAbsolutePath(), false, 2, null);
				Log.i("test",
						"extract to format " + ".wav" + ", time=" + executionResult.runningTime + ", log="
								+ executionResult.log);
				acraLogger.putCustomData(".wav extract log", executionResult.log);
				if (executionResult.getResult() == FFmpegResult.SUCCESS) {
					orgSoundInfo = analyzeSound(wavFile.getAbsolutePath());
					acraLogger.putCustomData(".wav soundInfo", orgSoundInfo.toString());
					Log.i("test", "wav sound info obtained");
				}
			}
		}
		// On success the SoundInfo becomes the result data. On failure a report is sent with the
		// collected custom data, and the result carries an error message instead.
		if (orgSoundInfo.isValid()) {
			result = new TaskResult(true, true, null);
			result.setData(orgSoundInfo);
		} else {
			acraLogger.sendReport(new RuntimeException("PrepareSoundAsyncTask failed"));
			result = new TaskResult(true, false, "Failed to obtain sound info");
		}
		return null;
	}
}
