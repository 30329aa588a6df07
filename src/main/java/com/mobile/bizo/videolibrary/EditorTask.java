/*
 * Cuts the selected time range of a video into frame batches, encodes them into part videos on one
 * to three worker threads, extracts the range's audio, joins parts and audio into one MP4, and
 * writes a thumbnail for it. The constructor wipes the processing temp folders and picks
 * timestamped output names. doInBackground sizes the job and starts the workers, each an
 * EditorTaskStep, whose arguments match extractPart's parameters. It extracts audio on its own
 * thread while they run, joins them, and then concatenates. The workers and the background thread
 * share result, failure, partFrameCounts and the progress maps. A multi-threaded failure is
 * retried once on one thread, and onPostExecute hands the outcome to the listener and may send a
 * report.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.mobile.bizo.common.AcraLogger;
import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.videolibrary.FFmpegManager.FFmpegResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the FFmpeg operations that produce the edited video.
 */
public final class EditorTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * Target box of 960 by 540 pixels; it is used independently of orientation, so portrait
	 * sources fit 540 by 960.
	 */
	private static final int DESIRED_SCREEN_WIDTH = 960;
	private static final int DESIRED_SCREEN_HEIGHT = 540;
	
	/**
	 * Bounding box for the scale in doInBackground: the longer source side is fitted to its larger
	 * value, the shorter side to its smaller value.
	 */
	private static final Point defaultSize = new Point(DESIRED_SCREEN_WIDTH,
			DESIRED_SCREEN_HEIGHT);
	
	/**
	 * Passed to extractAudio as the sample rate of the extracted audio.wav.
	 */
	private static final int sampleRate = 16000;

	protected final Activity activity;
	/**
	 * Source video read by the frame dumpers, by audio extraction and by the video-info fallback.
	 */
	private File inputFile;
	/**
	 * The "videos" folder under the processing temp dir, emptied and recreated in the constructor;
	 * it holds the part videos and list.txt and is deleted after concatenation.
	 */
	private File tempDir;
	/**
	 * Source pixel dimensions; they drive the output scale and the thread limit for large frames.
	 */
	private Point sourceSize;
	private int rotation;
	/**
	 * The three millisecond values are turned into fractions of durationMs in doInBackground.
	 */
	private int startTimeMs;
	private int endTimeMs;
	private int durationMs;
	/**
	 * Reassigned by concatVideos when it falls back to the public Movies dir or to the app files
	 * dir.
	 */
	private File outputFile;
	private File thumbFile;
	private EditorCallback listener;
	private ProgressBar progressBar;
	/**
	 * Seconds in the selected range, taken before the duration fallbacks on newer Android
	 * versions.
	 */
	private float selectedDuration;
	private Point outputSize;
	/**
	 * Reset to false before the single-thread retry so a fresh attempt starts with the shared
	 * location.
	 */
	private boolean storedInternally;
	/**
	 * Started at the top of doInBackground and stopped in its finally block.
	 */
	private EditorCleanHandler cleanHandler;
	/**
	 * Guards failure so that concurrent workers keep only the first recorded Throwable.
	 */
	private Object errorLock = new Object();
	/**
	 * First recorded failure; onPostExecute sends it with the report.
	 */
	private Throwable failure;
	/**
	 * Written by worker threads as well as the background thread; any value but SUCCESS skips
	 * concatenation.
	 */
	protected Result result = Result.SUCCESS;
	/**
	 * Suppresses the error report in onPostExecute.
	 */
	private boolean cancelRequested;
	/**
	 * Set when an FFmpeg log or exception shows the device ran out of space; such failures are not
	 * reported.
	 */
	private boolean noSpaceLeft = false;
	// whether exit code 9 was already counted during this run
	private boolean exitCode9Recorded = false;
	/**
	 * Makes the persistent exit-code-9 counter rise at most once per run when several workers fail
	 * with that code.
	 */
	private Object exitCodeLock = new Object();
	/**
	 * Share of the bar left for the final step: the weights below add up to 0.95, the reserve term
	 * is multiplied by zero, so reportProgress tops out at 950 of 1000 until the last
	 * publishProgress(1000, 1000).
	 */
	private float reserveRatio = 0.05f;
	/**
	 * Weights are fractions of the bar set in doInBackground; for a 10 s selection concat gets
	 * 5.1/15×0.95 ≈ 0.323, frames about 0.532 and audio 0.095, and the ratios are the same for
	 * every non-zero duration.
	 */
	private float weightConcat;
	private float weightFrames;
	private float weightReverse;
	private float weightAudio;
	/**
	 * Maps a part index to the number of part videos that part encoded; writeListEntries reads it
	 * to list video_i_j files. It is synchronized because workers write to it.
	 */
	private Map partFrameCounts = Collections
			.synchronizedMap(new HashMap<Integer, Integer>());
	/**
	 * Per-thread progress keyed by part index, averaged by averageProgress over threadCount.
	 */
	protected final Map reverseProgressByThread = Collections
			.synchronizedMap(new HashMap<Integer, Float>());
	protected final Map makeVideoProgressByThread = Collections
			.synchronizedMap(new HashMap<Integer, Float>());
	protected float audioProgress;
	protected float reverseProgress;
	/**
	 * Number of worker parts; stays 1 for short or oversized jobs and on the retry.
	 */
	private int threadCount = 1;
	private Thread[] threads;
	/**
	 * When true, prefixKey marks report keys so the retry does not overwrite data from the first
	 * attempt.
	 */
	private boolean singleThreadMode = false;
	protected final AcraLogger reportLogger = new AcraLogger("\nCUSTOMDATA_");

	/**
	 * Renders the full printed stack trace into a string for report custom data.
	 */
	protected static String stackTraceToString(final Throwable e) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * In the retry, "cores" becomes "singleThread_cores"; otherwise the key is returned unchanged.
	 */
	protected final String prefixKey(final String key) {
		return (singleThreadMode ? "singleThread_" : "") + key;
	}

	/**
	 * The cast fails at runtime unless the FrameChooser passed in is an Activity.
	 */
	public EditorTask(final FrameChooser frameChooser, final File inputFile,
			final int startTimeMs, final int endTimeMs, final int durationMs,
			Point sourceSize, final int rotation) {
		this((Activity)frameChooser, inputFile, startTimeMs, endTimeMs, durationMs,
				sourceSize, rotation);
	}

	private EditorTask(Activity activity, final File inputFile,
			final int startTimeMs, final int endTimeMs, final int durationMs,
			Point sourceSize, final int rotation) {
		// Limits applied to all custom data this task adds to its report.
		reportLogger.setMaxCustomDataLength(3500, 500);
		this.startTimeMs = startTimeMs;
		this.endTimeMs = endTimeMs;
		this.durationMs = durationMs;
		this.activity = activity;
		this.inputFile = inputFile;
		this.sourceSize = sourceSize;
		this.rotation = rotation;
		// Deletes the whole processing temp dir, including leftovers from an earlier run, before
		// the videos folder is recreated.
		EditorTask.clearTempVideos(this.activity);
		final File folder = new File(
				android.support.c.a.AppFolders.getProcessingTempDir(this.activity),
				"videos");
		deleteRecursively(folder);
		folder.mkdirs();
		tempDir = folder;
		// Names are fixed now, so the timestamp is the construction time, not the start of
		// processing.
		prepareOutputFiles();
		logEvent("constructor called");
	}

	/**
	 * Scans running app processes for one whose name equals the package name, ignoring case, and
	 * returns the pid of the last match. It returns -1 when none matches or the list is null.
	 */
	public static int getProcessId(final Context context) {
		final ActivityManager manager = (ActivityManager)context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int processId = -1;
		final List<ActivityManager.RunningAppProcessInfo> pids = manager
				.getRunningAppProcesses();
		if (pids != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
				if (procInfo.processName.equalsIgnoreCase(context
						.getPackageName())) {
					processId = procInfo.pid;
				}
			}
		}
		return processId;
	}

	private static void clearTempVideos(final Context context) {
		// Covers everything under the processing temp dir: the videos folder, every frames_N
		// folder and audio.wav.
		deleteRecursively(android.support.c.a.AppFolders.getProcessingTempDir(context));
	}

	/**
	 * Requests cancel and returns immediately.
	 */
	public final void requestCancel() {
		// Only sets flags and spawns a thread, so the caller never blocks. FFmpegManager.disabled
		// is a static flag that stays true until onPostExecute clears it.
		cancelRequested = true;
		FFmpegManager.disabled = true;
		new Thread(new EditorCleanupTask(this)).start();
	}

	public final boolean isCancelRequested() {
		return cancelRequested;
	}

	/**
	 * Seconds resolution, so two tasks built within the same second get the same output and
	 * thumbnail names.
	 */
	private static String timestamp() {
		final Date now = new Date();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH.mm.ss", Locale.US);
		return sdf.format(now).replace(':', '.');
	}

	/**
	 * Names the video video_<timestamp>.mp4 in the output dir and gives the thumbnail the same
	 * base name in the thumbnail dir. It is called again before the retry to get fresh names.
	 */
	private void prepareOutputFiles() {
		final String timestamp = timestamp();
		outputFile = new File(
				android.support.c.a.AppFolders.getOutputDir(activity),
				"video_" + timestamp + ".mp4");
		final File thumbnailFolder = android.support.c.a.AppFolders.getThumbnailDir(activity);
		thumbFile = new File(thumbnailFolder, "video_" + timestamp + ".jpg");
	}

	/**
	 * Returns whether the message was logged; only a BaseActivity host has a logger.
	 */
	private boolean logEvent(String msg) {
		if (this.activity instanceof BaseActivity) {
			((BaseActivity)this.activity).getLogger().log("EditorTask: " + msg);
			return true;
		} else {
			return false;
		}
	}

	public final void setListener(final EditorCallback listener) {
		this.listener = listener;
	}

	public final void setProgressBar(final ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Runs on the background thread; every exit path stops the clean handler, but the early
	 * FFmpeg-install return skips the temp cleanup at the end.
	 */
	@Override
	protected final Void doInBackground(final Void... params) {
		logEvent("doInBackground started");
		final long startTime = System.nanoTime();
		cleanHandler = new EditorCleanHandler(activity.getApplicationContext(),
				getProcessId(activity));
		cleanHandler.start();
		try {
			try {
				// Failures while reading free space are ignored so that diagnostics cannot abort
				// the run.
				String availableSpace = "info not available";
				try {
					availableSpace = BatchFrameDumper
							.getAvailableSpace(outputFile.getParentFile()) + "";
				} catch (Throwable ignored) {}
				reportLogger.putCustomData(prefixKey("spaceAvailableForOutput"), availableSpace);
				// Clamps both fractions to 0..1 and keeps end at or after start; for example, 2000
				// to 8000 ms of 10000 gives 0.2 and 0.8, and a reversed range gives zero length.
				final float startPerc = Math.max(
						0.0f,
						Math.min(1.0f, this.startTimeMs / (float)this.durationMs));
				final float endPerc = Math.max(
						startPerc,
						Math.min(1.0f, this.endTimeMs / (float)this.durationMs));
				reportLogger.putCustomData(prefixKey("startPerc"), startPerc);
				reportLogger.putCustomData(prefixKey("endPerc"), endPerc);
				final float movieDuration = this.durationMs / 1000.0f;
				reportLogger.putCustomData(prefixKey("movieDuration"), movieDuration);
				// With the example above: 10 s × (0.8 − 0.2) = 6 s.
				float movieSelectedPartDuration = movieDuration
						* (endPerc - startPerc);
				selectedDuration = movieSelectedPartDuration;
				reportLogger.putCustomData(prefixKey("selectedPartDuration"),
						selectedDuration);
				// Wait max 1 per second(max 30 seconds) for the download to
				// finish
				int tries = 30;
				// Waits up to 30 one-second sleeps while the downloader is busy; an interrupt also
				// uses up a try. After that ensureInstalled decides whether processing can
				// continue.
				while (FfmpegDownloader.getInstance().isDownloading()
						&& tries > 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Nothing to do
					}
					tries--;
				}
				final FFmpegResult installResult = FFmpegManager
						.ensureInstalled(activity);
				reportLogger.putCustomData(prefixKey("installInfo"),
						installResult);
				// Returning here still runs the outer finally, but not the temp cleanup after it.
				if (installResult != FFmpegResult.SUCCESS) {
					Log.e("install", installResult + "");
					result = Result.FFMPEG_ERROR;
					return null;
				}
				// scale the source down so that it fits into the default size
				final float scale = Math.min(
						(float)Math.max(defaultSize.x, defaultSize.y) / Math.max(sourceSize.x, sourceSize.y),
						(float)Math.min(defaultSize.x, defaultSize.y) / Math.min(sourceSize.x, sourceSize.y));
				outputSize = new Point(sourceSize);
				if (scale < 1.0f) {
					outputSize.set((int)(sourceSize.x * scale), (int)(scale * sourceSize.y));
				}
				reportLogger.putCustomData(prefixKey("sourceResolution"), "width=" + sourceSize.x + ", height=" + sourceSize.y + ", rotation=" + rotation);
				reportLogger.putCustomData(prefixKey("outputResolution"), "width=" + outputSize.x + ", height=" + outputSize.y);
				reportLogger.putCustomData(prefixKey("getConvertedExtraMovie"), null);
				// Estimated stage times scale with the selection, so only their ratios matter for
				// the weights.
				final float concatTime = 0.51f * movieSelectedPartDuration;
				final float framesTime = 0.84000003f * movieSelectedPartDuration;
				final float audioTime = 0.15f * movieSelectedPartDuration;
				final float totalTime = 0.0f + concatTime + framesTime + audioTime;
				weightConcat = concatTime / totalTime * (1f - reserveRatio);
				weightFrames = framesTime / totalTime * (1f - reserveRatio);
				weightReverse = 0.0f / totalTime * (1f - reserveRatio);
				weightAudio = audioTime / totalTime * (1f - reserveRatio);
				final Point size = outputSize;
				// On API 26 and later, a near-zero duration is repaired by three fallbacks in
				// turn, each tried only while the value is still below 0.001 s: the whole movie
				// duration when the full range is selected, then the raw millisecond difference,
				// then FFmpeg's own duration times the selected fraction.
				if (Build.VERSION.SDK_INT >= 26
						&& movieSelectedPartDuration < 0.001f) {
					if (startPerc == 0.0f && endPerc == 1.0f) {
						reportLogger
								.putCustomData(prefixKey("applyTransformation_durationBug0"),
										"Setting movieSelectedPartDuration from "
												+ movieSelectedPartDuration
												+ " to movieDuration="
												+ movieDuration);
						movieSelectedPartDuration = movieDuration;
					}
					if (movieSelectedPartDuration < 0.001f) {
						reportLogger
								.putCustomData(prefixKey("applyTransformation_durationBug1"),
										"movieDuration=" + movieDuration
												+ ", startPerc=" + startPerc
												+ ", endPerc=" + endPerc
												+ ", movieSelectedPartDuration"
												+ movieSelectedPartDuration
												+ ", durationMs=" + durationMs
												+ ", startTimeMs="
												+ startTimeMs
												+ ", endTimeMs=" + endTimeMs);
						movieSelectedPartDuration = (endTimeMs - startTimeMs)
								/ 1000.0f;
					}
					if (movieSelectedPartDuration < 0.001f) {
						reportLogger
								.putCustomData(prefixKey("applyTransformation_durationBug2"),
										"movieSelectedPartDuration"
												+ movieSelectedPartDuration);
						FFmpegExecutionResult videoInfoResult = FFmpegManager
								.getVideoInfo(activity,
										inputFile.getAbsolutePath());
						reportLogger.putCustomData(prefixKey("applyTransformation_durationBug3"), videoInfoResult);
						if (videoInfoResult.getResult() == FFmpegResult.SUCCESS) {
							VideoInfo vInfo = (VideoInfo) videoInfoResult
									.getData();
							if (vInfo != null && vInfo.resolution != null && vInfo.duration != null) {
								movieSelectedPartDuration = vInfo.duration
										* (endPerc - startPerc);
							}
						}
					}
				}
				// frames at 25 fps, video at 2500 kbit/s and extra data per second, plus a 15% margin
				final long framesSize = (long)(25.0f * movieSelectedPartDuration * 102400.0f);
				final long videoSize = (long)(2500.0f * movieSelectedPartDuration * 1024.0f / 8.0f);
				final long extraSize = (long)(100000.0f * movieSelectedPartDuration);
				final long neededSpace = (long)((framesSize + videoSize + extraSize + 0L) * 1.15f);
				reportLogger.putCustomData(prefixKey("neededSpace"), neededSpace);
				long spaceAvailable = BatchFrameDumper.getAvailableSpace(activity
						.getFilesDir());
				reportLogger.putCustomData(prefixKey("spaceAvailable"), spaceAvailable);
				int cores = BatchFrameDumper.getNumberOfCores();
				reportLogger.putCustomData(prefixKey("cores"), cores);
				long maxMemory = Runtime.getRuntime().maxMemory();
				reportLogger.putCustomData(prefixKey("maxMemory"), maxMemory);
				ActivityManager am = (ActivityManager)activity
						.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				long deviceMem = mi.totalMem;
				reportLogger.putCustomData(prefixKey("deviceMemory"), deviceMem);
				// A single thread is used when the estimate exceeds free internal space or the
				// selection is under one second. Otherwise it uses the core count (2 if unknown),
				// capped at 2 after any past exit code 9, and at 2 for sources above 1920×1080 on
				// devices under 1.5 GiB, with at most 3 overall. For example, 8 cores with a 4K
				// source and 1 GiB RAM gives 2.
				if (neededSpace > spaceAvailable
						|| movieSelectedPartDuration < 1) {
					threadCount = 1;
				} else {
					if (cores <= 0) {
						cores = 2;
					}
					if (getExitCode9Count() > 0) {
						cores = Math.min(cores, 2);
					}
					threadCount = Math.min(sourceSize.x * sourceSize.y > 1920 * 1080
							&& deviceMem < 1024l * 1024l * 1024l * 3l / 2l ? Math.min(cores, 2) : cores, 3);
				}
				reportLogger.putCustomData(prefixKey("threadsNum"), threadCount);
				threads = new Thread[threadCount];
				// Workers start before audio extraction so the audio is pulled on this thread in
				// parallel with frame work.
				startThreads(startPerc, endPerc, size, movieDuration);
				long extractAudioStartTime = System.nanoTime();
				File audio = null;
				String localVideoFile = inputFile.getAbsolutePath();
				File extractedAudioFile = new File(
						android.support.c.a.AppFolders
								.getProcessingTempDir(activity), "audio.wav");
				// Extracts from the selection's start offset in seconds for the selected duration;
				// progress flows through TotalProgressListener.
				FFmpegExecutionResult extractAudioResult = FFmpegManager
						.extractAudio(activity, localVideoFile, startPerc
								* movieDuration, movieSelectedPartDuration,
								extractedAudioFile.getAbsolutePath(),
								sampleRate,
								FFmpegManager
										.wrapCallback(new TotalProgressListener(this,
												movieSelectedPartDuration)));
				Log.i("extractAudio", "extractAudioResult=" + extractAudioResult.getResult());
				reportLogger.putCustomData(prefixKey("extractAudio"),
						extractAudioResult);
				// An audio failure does not fail the run: audio stays null and concatenation gets
				// no audio file.
				if (extractAudioResult.getResult() != FFmpegResult.SUCCESS) {
					Log.e("extractAudio", "extractAudioError, log="
							+ extractAudioResult.log);
					extractedAudioFile = null;
					audio = null;
				} else {
					audio = extractedAudioFile;
					audioProgress = 1.0f;
					reportProgress();
				}
				Log.e("time", "audioTime="
						+ (System.nanoTime() - extractAudioStartTime)
						/ 1000000);
				// All workers must finish before result and partFrameCounts are read.
				joinThreads();
				// A failure with several threads triggers one retry on a single thread. All
				// per-run state, flags and output names are reset, while the extracted audio is
				// kept.
				if (result != Result.SUCCESS && threadCount > 1) {
					singleThreadMode = true;
					threadCount = 1;
					threads = new Thread[threadCount];
					partFrameCounts.clear();
					reverseProgressByThread.clear();
					makeVideoProgressByThread.clear();
					storedInternally = false;
					prepareOutputFiles();
					noSpaceLeft = false;
					exitCode9Recorded = false;
					failure = null;
					result = Result.SUCCESS;
					reportLogger.putCustomData(prefixKey("singleThreadFallback"), "true");
					Log.i("EditorTask", "singleThreadFallback");
					startThreads(startPerc, endPerc, size, movieDuration);
					joinThreads();
				}
				if (result == Result.SUCCESS && audio == null
						&& extractedAudioFile != null) {
					final long secondReverseStartTime = System.nanoTime();
					Log.e("time", "secondReverseTime="
							+ (System.nanoTime() - secondReverseStartTime) / 1000000);
					audio = extractedAudioFile;
				}
				// The list file is written only after success, and the temp videos folder is
				// deleted once concatenation has run.
				if (result == Result.SUCCESS) {
					File listFile = writeListFile(null);
					final long concatStartTime = System.nanoTime();
					concatVideos(listFile, audio, rotation);
					Log.e("time", "concatTime="
							+ (System.nanoTime() - concatStartTime) / 1000000);
					deleteRecursively(tempDir);
					if (listFile != null) listFile.delete();
				}
				final Boolean hasThumb;
				if (result == Result.SUCCESS) {
					// Thumbnail creation and the media-scanner broadcast happen only when the
					// output ended up outside the app files dir.
					if (!storedInternally) {
						hasThumb = createThumbnail(outputFile, thumbFile);
						if (hasThumb == null || !hasThumb) {
							copyDefaultThumb(thumbFile);
						}
						final Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(outputFile));
						activity.sendBroadcast(intent);
					}
				} else {
					outputFile.delete();
				}
				// Fills the bar on both success and failure paths; only an early return or a throw
				// skips it.
				publishProgress(1000, 1000);
			} catch (Throwable t) {
				reportLogger.putCustomData(prefixKey("doInBackgroundThrowable"),
						stackTraceToString(t));
				result = Result.UNKNOWN_ERROR;
				Log.e("EditorTask",
						"Exception caught in method doInBackground", t);
				recordFailure(t);
			}
		} finally {
			cleanHandler.stop();
		}
		final long elapsedTime = System.nanoTime() - startTime;
		Log.i("EditorTask", "processing time=" + (elapsedTime / 1000000)
				+ " ms");

		// Reached only when the try block did not return early.
		EditorTask.clearTempVideos(activity);
		logEvent("doInBackground ended");
		return null;
	}

	/**
	 * Depth-first: children are deleted before their directory, because deleting a non-empty
	 * directory fails.
	 */
	private static void deleteRecursively(final File f) {
		if (f.isDirectory()) {
			for (final File fi : f.listFiles()) {
				EditorTask.deleteRecursively(fi);
			}
		}
		f.delete();
	}

	/**
	 * Runs on the UI thread. A report is sent only for failures that are not cancellations, not
	 * out-of-space errors, and not the first exit code 9 ever seen. Re-enabling FFmpegManager lets
	 * later tasks run.
	 */
	@Override
	protected final void onPostExecute(final Void params) {
		super.onPostExecute(params);
		Log.d("EditorTask", "OnPostExecute");
		logEvent("onPostExecute");
		if (result == Result.SUCCESS) {
			if (listener != null) {
				listener.onVideoReady(outputFile.getAbsolutePath(), storedInternally, null);
			}
		} else {
			if (listener != null) {
				listener.onFailure(null);
			}
			if (!cancelRequested) {
				// The first exit code 9 ever raises the stored count to 1 and is not reported; the
				// same error in a later run gives count 2 and is reported.
				final boolean recordedExitCode9Once = exitCode9Recorded && getExitCode9Count() == 1;
				if (!noSpaceLeft && !recordedExitCode9Once) { // errors caused by lack of space are not reported
					reportLogger.sendReport(failure);
				}
			}
		}
		FFmpegManager.disabled = false;
	}

	/**
	 * Scales the per-mille pair to the bar's max; 475 of 1000 on a bar with max 100 sets 47.
	 */
	@Override
	protected final void onProgressUpdate(final Integer... values) {
		if (progressBar != null) {
			final int progress = (int)((float)values[0] / values[1] * progressBar.getMax());
			progressBar.setProgress(progress);
		}
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences("processingPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Persisted in preferences, so the count survives across runs and app restarts and lowers the
	 * thread cap in later jobs.
	 */
	private int getExitCode9Count() {
		return getPreferences().getInt("ffmpegExitCode9Occurrences", 0);
	}

	/**
	 * Checks if error message contains no space left on device info and if so, set flag true. 
	 */
	private void checkNoSpaceError(final String log) {
		// Matches case-sensitively and only ever sets the flag; copyFile does its own lowercase
		// match.
		if (log != null && log.contains("No space left on device")) {
			noSpaceLeft = true;
		}
	}

	protected final void recordFailure(final Throwable t) {
		// The first failure wins; later ones from other threads are dropped.
		synchronized (errorLock) {
			if (failure == null) {
				failure = t;
			}
		}
	}

	/**
	 * A thread whose join is interrupted is only logged, and the loop moves on, so that thread may
	 * still be running.
	 */
	private void joinThreads() {
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Log.e("EditorTask", "Thread interrupted", e);
			}
		}
	}

	private void startThreads(final float startPerc, final float endPerc,
			final Point size, float movieDuration) {
		// Equal slices: start 0.2, end 0.8 and 3 threads give 0.2 each, starting at 0.2, 0.4 and
		// 0.6.
		final float percsPerThread = (endPerc - startPerc) / threadCount;
		for (int index = 0; index < threadCount; index++) {
			threads[index] = new Thread(new EditorTaskStep(this, index,
					startPerc + index * percsPerThread, percsPerThread,
					startPerc, endPerc, size, movieDuration));
			// Each worker gets a handler carrying its index, so uncaught errors are tied to a
			// part.
			threads[index]
					.setUncaughtExceptionHandler(new EditorExceptionHandler(this,
							index));
			threads[index].start();
		}
	}

	/**
	 * Frames for one part go to frames_<index>. Each batch from BatchFrameDumper is encoded at 25
	 * fps and 2500 into video_<index>_<batch>.mp4. An encoding failure sets FFMPEG_ERROR and
	 * throws MakeVideoException with the exit code. The dumper is released on every path.
	 */
	protected final void extractPart(final int index,
			final float percOffset, final float percsPerTask,
			final float startPerc, final float endPerc, final Point size,
			final float movieDuration) {
		// Clamped so float rounding of the offset plus slice cannot pass the end of the movie.
		final float endPercPerTask = Math.min(1.0f,
				percOffset + percsPerTask);
		final File partDir = new File(android.support.c.a.AppFolders.getProcessingTempDir(activity),
				"frames_" + index);
		partDir.mkdirs();
		final BatchFrameDumper bfd = new BatchFrameDumper(activity,
				inputFile, partDir, movieDuration);
		bfd.setFrameRate(25f);
		bfd.setRange(percOffset, endPercPerTask);
		bfd.setSelectionStart(startPerc);
		bfd.setProgressListener(new ExtractionProgressListener(this, index));
		bfd.setSize(size.x, size.y);
		float allTimeToJoin = bfd.getAllTimeToJoin();
		reportLogger.putCustomData(prefixKey("allTimeToJoin" + index), allTimeToJoin);
		long partVideosStartTime = System.nanoTime();
		int batchNumber = 0;
		try {
			EditorTaskItem batch;
			while ((batch = bfd.nextBatch()) != null) {
				reportLogger.putCustomData(prefixKey("batch" + index + "_"
						+ batchNumber), batch.config);
				final String framesPattern = batch.name;
				final String outputPath = partFilePath(index,
						batchNumber);
				FFmpegExecutionResult makeVideoResult = FFmpegManager
						.encodeVideo(
								activity,
								framesPattern,
								1,
								outputPath,
								25f,
								2500,
								FFmpegManager
										.wrapCallback(new ItemProgressListener(this,
												index, allTimeToJoin)));
				Log.e("time",
						"makeVideoTime="
								+ (makeVideoResult.runningTime * 1000.0f));
				Log.i("makeVideo", "makeVideoResult=" + makeVideoResult.getResult());
				reportLogger.putCustomData(prefixKey("makeVideoFromFrames"
						+ index + "_" + batchNumber), makeVideoResult);
				if (makeVideoResult.getResult() != FFmpegResult.SUCCESS) {
					Log.e("makeVideo", "makeVideo error, log="
							+ makeVideoResult.log);
					result = Result.FFMPEG_ERROR;
					checkNoSpaceError(makeVideoResult.log);
					throw new MakeVideoException(makeVideoResult.exitCode);
				}
				batchNumber++;
			}
			// Stored only after every batch succeeded, so a failed part is never listed.
			partFrameCounts.put(index, batchNumber);
		} catch (BatchFrameDumper.FFmpegException e) {
			final String exceptionClassName = e.getClass().getName();
			Log.e("EditorTask", exceptionClassName + ", log="
					+ e.executionInfo.log);
			reportLogger.putCustomData(prefixKey("extractionThread"
					+ index), exceptionClassName + ", batchInfo: "
					+ e.executionInfo);
			// Exit code 9 is counted in preferences at most once per run, whichever worker sees it
			// first.
			if (e.executionInfo.exitCode == 9) {
				synchronized (exitCodeLock) {
					if (!exitCode9Recorded) {
						exitCode9Recorded = true;
						final int oldCount = getExitCode9Count();
						getPreferences().edit().putInt("ffmpegExitCode9Occurrences", oldCount + 1).commit();
					}
				}
			}
			recordFailure(e);
			// Running out of storage maps to NOT_ENOUGH_MEMORY and also silences the report.
			if (e instanceof BatchFrameDumper.NotEnoughSpaceException) {
				result = Result.NOT_ENOUGH_MEMORY;
				noSpaceLeft = true;
			} else {
				result = Result.FFMPEG_ERROR;
			}
		} finally {
			bfd.release();
		}
		Log.e("time", "partVideos" + index + "Time="
				+ (System.nanoTime() - partVideosStartTime) / 1000000);
	}

	private String partFilePath(final int partIndex,
			final int changeIndex) {
		// Part 1, batch 3 becomes tempDir/video_1_3.mp4; Locale.US keeps the digits ASCII.
		return new File(tempDir, String.format(Locale.US,
				"video_%d_%d.mp4", partIndex, changeIndex))
				.getAbsolutePath();
	}

	/**
	 * Writes list.txt with one "file '<path>'" line per part video. On an IOException it sets
	 * UNKNOWN_ERROR and returns null. The finally block swallows the failure when the writer was
	 * never opened.
	 */
	private File writeListFile(final File audio) {
		final File listFile = new File(tempDir, "list.txt");
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(listFile));
			writeListEntries(writer, audio);
			writer.flush();
		} catch (IOException e) {
			Log.e("EditorTask", "making list file has failed", e);
			reportLogger.putCustomData(
					prefixKey("createVideosPartsListFile"),
					stackTraceToString(e));
			result = Result.UNKNOWN_ERROR;
			return null;
		} finally {
			try {
				writer.close();
			} catch (final Exception e) {
				// Nothing to do
			}
		}
		return listFile;
	}

	private void writeListEntries(final BufferedWriter writer,
			final File audio) throws IOException {
		// Order is part index first, then batch, so the segments follow the timeline.
		for (int i = 0; i < threadCount; i++) {
			for (int j = 0; j < (Integer)partFrameCounts.get(i); j++) {
				writer.write(fileLine(partFilePath(i, j)));
			}
		}
		if (audio != null) {
			writer.write(fileLine(audio
					.getAbsolutePath()));
		}
	}

	private static String fileLine(final String path) {
		// The path is wrapped in single quotes followed by a newline.
		return "file '" + path + "'\n";
	}

	/**
	 * Tries three places in turn: concat straight to outputFile, else concat into the app files
	 * dir and copy to outputFile, else copy to a new name in the public Movies dir. Failing all of
	 * those, it leaves the file in the app dir.
	 */
	private boolean concatVideos(final File listFile, final File audioFile,
			final int rotation) {
		reportLogger.putCustomData(prefixKey("concatOutputParentExists"), outputFile.getParentFile().exists());
		reportLogger.putCustomData(prefixKey("concatOutputParentCanWrite"), outputFile.getParentFile().canWrite());
		reportLogger.putCustomData(prefixKey("concatExternalStorageState"), Environment.getExternalStorageState());
		File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		if (publicDir != null) {
			publicDir.mkdirs();
			reportLogger.putCustomData(prefixKey("publicMoviesDirectoryExists"), publicDir.exists());
			reportLogger.putCustomData(prefixKey("publicMoviesDirectoryCanWrite"), publicDir.canWrite());
		}
		// The first attempt passes setResult false, so its failure leaves result and failure
		// untouched.
		FFmpegExecutionResult concatResult = runConcat(listFile, audioFile,
				outputFile, rotation, "concatInfo", false);
		if (concatResult.getResult() == FFmpegResult.SUCCESS) {
			return true;
		}
		// try in app directory
		final File internalVideoLoc = new File(activity.getFilesDir(),
				new StringBuilder("video").append(".mp4").toString());
		internalVideoLoc.delete();
		concatResult = runConcat(listFile, audioFile, internalVideoLoc,
				rotation, "internalConcatInfo", true);
		if (concatResult.getResult() == FFmpegResult.SUCCESS) {
			// copy to the gallery location
			try {
				copyFile(internalVideoLoc, outputFile);
				internalVideoLoc.delete();
				return true;
			} catch (IOException ie) {
				Log.e("internalConcat", "Copying to gallery has failed", ie);
				outputFile.delete();
				// The new base name is the app name plus a timestamp; the thumbnail is renamed to
				// match.
				final String timestamp = timestamp();
				final String baseName = ((VideoLibraryApp)activity
						.getApplication()).getAppName()
						+ "_";
				outputFile = new File(android.support.c.a.AppFolders
						.getPublicMoviesDir(), baseName + timestamp + ".mp4");
				final File thumbnailFolder = android.support.c.a.AppFolders
						.getThumbnailDir(activity);
				thumbFile = new File(thumbnailFolder, baseName
						+ timestamp + ".jpg");
				// try in public dir
				try {
					copyFile(internalVideoLoc, outputFile);
					internalVideoLoc.delete();
					return true;
				} catch (IOException e) {
					Log.e("internalConcat",
							"Copying to public movies directory has failed", e);
					outputFile.delete();
					// Last resort: the output stays in the app files dir, made world-readable.
					// storedInternally then skips the thumbnail and the media scan.
					outputFile = internalVideoLoc;
					outputFile.setReadable(true, false);
					storedInternally = true;
				}
			}
		} else {
			// runConcat has already set FFMPEG_ERROR and recorded a ConcatException for this
			// failure.
			internalVideoLoc.delete();
		}
		return false;
	}

	private FFmpegExecutionResult runConcat(final File listFile,
			final File audioFile, final File outputFile, final int rotation,
			final String tag, final boolean setResult) {
		final FFmpegExecutionResult concatResult = FFmpegManager.concatVideos(activity,
				listFile, audioFile, rotation, outputFile.getAbsolutePath(),
				null);
		Log.i(tag, "concatResult=" + concatResult.getResult());
		reportLogger.putCustomData(prefixKey(tag), concatResult);
		// setResult decides whether a failure marks the run failed, checks for lack of space and
		// records a ConcatException.
		if (concatResult.getResult() != FFmpegResult.SUCCESS) {
			Log.e(tag, "concat error, log=" + concatResult.log);
			if (setResult) {
				result = Result.FFMPEG_ERROR;
				checkNoSpaceError(concatResult.log);
				recordFailure(new ConcatException(concatResult.exitCode));
			}
		}
		return concatResult;
	}

	/**
	 * Copies file.
	 * 
	 * @param sourceFile
	 *            CAN'T BE NULL!
	 * @param destFile
	 *            CAN'T BE NULL!
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	private static void copyFile(final File sourceFile, final File destFile)
			throws IOException {
		// Copies with a single transferTo; a short transfer, or an IOException whose message
		// mentions no space left on device, becomes NoSpaceLeftException. Both streams are closed
		// in finally, with errors swallowed, including a stream that was never opened.
		FileInputStream in = null;
		FileOutputStream out = null;
		try { // copy internal directory video to public
			in = new FileInputStream(sourceFile);
			destFile.getParentFile().mkdirs();
			out = new FileOutputStream(destFile);
			FileChannel inChannel = in.getChannel();
			FileChannel outChannel = out.getChannel();
			long size = inChannel.size();
			long copied = 0;
			copied = inChannel.transferTo(0, size, outChannel);
			if (size != copied)
				throw new NoSpaceLeftException("File not copied properly: input size is " + size + " bytes, while output size is " + copied + " bytes.");
		} catch (final IOException e) {
			final String message = e.getMessage() != null ? e.getMessage() : "";
			if (message.toLowerCase(Locale.US).contains("no space left on device"))
				throw new NoSpaceLeftException(e);
			throw e;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// Nothing to do
			}
			try {
				out.close();
			} catch (Exception e) {
				// Nothing to do
			}
		}
	}

	/**
	 * Tries retrieve frame from video to make thumbnail.
	 * 
	 * @param videoFile
	 *            - video to make thumbnail of
	 * @param thumbFile
	 *            - file where save thumbnail
	 * @return <code>true</code> when thumbnail was successfully created
	 */
	private Boolean createThumbnail(final File videoFile, final File thumbFile) {
		// Returns the JPEG compress result, or null on any Throwable. The output stream is opened
		// first, so an empty thumbnail file exists even when frame retrieval fails, and the caller
		// then writes the default thumbnail.
		FileOutputStream fos = null;
		MediaMetadataRetriever mmr = null;
		try {
			fos = new FileOutputStream(thumbFile);
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(videoFile.getAbsolutePath());
			final Bitmap thumbnail = mmr.getFrameAtTime();
			if (!thumbFile.exists()) {
				thumbFile.createNewFile();
			}
			final boolean compressed = thumbnail.compress(
					Bitmap.CompressFormat.JPEG, 90, fos);
			thumbnail.recycle();
			return compressed;
		} catch (Throwable t) {
			Log.d("EditorTask", "cannot create thumb for video: " + t);
			reportLogger.putCustomData(prefixKey("createThumb"),
					stackTraceToString(t));
		} finally {
			if (mmr != null)
				try {
					mmr.release();
				} catch (IOException e) {
					// Nothing to do
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					// Nothing to do
				}
		}
		return null;
	}

	/**
	 * Copies default thumbnail from application resources, when creating real
	 * thumbnail fail.
	 */
	private boolean copyDefaultThumb(final File thumbFile) {
		// Streams the raw resource in 10 KiB chunks until read returns zero or less. It returns
		// false on any exception, and closing swallows errors, including a stream that was never
		// opened.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getResources().openRawResource(
					R.drawable.default_thumb);
			out = new FileOutputStream(thumbFile);
			byte[] buff = new byte[10240];
			int read = 0;
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
			return true;
		} catch (Exception e) {
			Log.e("EditorTask", "Exception while creating default thumb", e);
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// Nothing to do
			}
			try {
				out.close();
			} catch (Exception e) {
				// Nothing to do
			}
		}
	}

	/**
	 * Reports progress by preparing progress ratio.
	 */
	protected final void reportProgress() {
		// Weighted sum published as per mille; averages of 0.5 and 0.5 with audio done give
		// 0.323×0.5 + 0.532×0.5 + 0.095 ≈ 0.52, so 522.
		final float progress = weightReverse * reverseProgress
				+ weightConcat * averageProgress(makeVideoProgressByThread, threadCount)
				+ weightFrames * averageProgress(reverseProgressByThread, threadCount)
				+ weightAudio * audioProgress
				+ reserveRatio * 0.0f;
		publishProgress((int)(progress * 1000.0f), 1000);
	}

	/**
	 * Sums the progress values of all threads and divides them by the thread count.
	 */
	private static float averageProgress(final Map progressByThread, final int count) {
		// Iterating a synchronized map's values needs the lock held manually. It divides by count,
		// not by entries, so threads that have not reported count as zero: 1.0 and 0.5 over 3
		// threads give 0.5.
		synchronized (progressByThread) {
			float sum = 0.0f;
			for (final Float p : (Collection<Float>)progressByThread.values()) {
				sum += p;
			}
			return sum / count;
		}
	}

	/**
	 * Outcome of the whole run; anything but SUCCESS deletes the output.
	 */
	public enum Result {
		/**
		 * NOT_ENOUGH_MEMORY is set when BatchFrameDumper reports too little space; UNKNOWN_ERROR
		 * covers list-file failures and any Throwable in doInBackground.
		 */
		SUCCESS, FFMPEG_ERROR, NOT_ENOUGH_MEMORY, UNKNOWN_ERROR
	}
}
