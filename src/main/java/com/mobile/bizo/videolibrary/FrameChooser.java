/*
 * Lets the user pick a start and end time in a source video, then runs a reversal job on that
 * range. onCreate reads the video path, size, rotation and duration from intent extras or restored
 * state. It previews the video with a VideoView on API 11 and later, or with still frames pulled
 * by MediaMetadataRetriever on older systems, and adds a RangeSeekBar spanning 0..durationMs.
 * startReversal creates the static EditorTask, swaps in a loading screen with a looping trailer
 * and rotating hints, and locks orientation. A non-null editorTask is what isReversing reports, so
 * that state outlives activity recreation until abortReversal clears it.
 */
package com.mobile.bizo.videolibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.VideoView;

import com.mobile.bizo.common.FileLogObserver;
import com.mobile.bizo.reversesound.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FrameChooser extends BaseMusicActivity {
	private ViewGroup startBackgroundLayout;
	private ViewGroup loadingLayout;

	private ProgressBar loadingProgress = null;
	protected VideoView trailerView;
	protected VideoView previewView;
	private ImageView previewImage;

	protected TextSwitcher hintSwitcher;
	private ViewGroup startLayout;
	private ImageView startButton = null;

	private String sourceVideoPath;
	private String orgSourceVideoPath;
	private int durationMs;
	private Point sourceVideoResolution;
	private int sourceVideoRotation;
	private int moviePosition;

	// Video times
	protected int startTimeMs;
	protected int endTimeMs;

	protected int showedFrameTimeMs;

	protected boolean screenOn;
	/**
	 * Registered in onCreate for screen-off broadcasts and unregistered in onDestroy.
	 */
	private BroadcastReceiver screenOffReceiver = new FrameChooserReceiver(this);
	private Dialog cancelDialog;
	private FileLogObserver sourceVideoObserver;
	private FileLogObserver orgSourceVideoObserver;

	/**
	 * Orientation to restore after a reversal; -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
	 * which is also the value when no reading was taken.
	 */
	private int savedScreenOrientation = -1;

	/**
	 * Static so a running job survives recreation of the activity; onCreate re-attaches the new
	 * progress bar to it.
	 */
	protected static EditorTask editorTask;
	protected boolean previewPrepared;

	final static int LONG_MOVIE_WARNING_DIALOG = 98723;
	/**
	 * Also used by showFrameAt, which keeps frame requests at least this many milliseconds before
	 * the end of the clip.
	 */
	final static int MAX_DURATION_NO_WARNING = 1100;

	@Override
	@SuppressLint("ShowToast")
	public void onCreate(Bundle savedInstanceState) {
		Log.d("FrameChooser", "onCreate started");

		setContentView(R.layout.frame_chooser);

		// These are assigned before super.onCreate because setBackgrounds reads
		// startBackgroundLayout and loadingLayout, and they must not be null if it is reached
		// during superclass setup.
		startLayout = (ViewGroup) findViewById(R.id.chooser_startLayout);
		startBackgroundLayout = (ViewGroup) findViewById(R.id.chooser_start_backgroundLayout);
		loadingLayout = (ViewGroup) findViewById(R.id.chooser_loadingLayout);
		loadingProgress = (ProgressBar) findViewById(R.id.chooser_loadingProgress);
		trailerView = (VideoView) findViewById(R.id.chooser_loadingVideo);

		super.onCreate(savedInstanceState);

		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// screenOn starts false and becomes true only if the display is on now; onStart and
		// onPause skip the trailer when it is false.
		if (powerManager.isScreenOn()) {
			screenOn = true;
		}

		sourceVideoPath = getIntent().getExtras().getString("source_video_filepath");
		sourceVideoObserver = new FileLogObserver(sourceVideoPath, FileLogObserver.MASK_ALL_EXCEPT_ACCESS, new FileLogObserver.EventCallback[] { new FileLogObserver.LoggerSPEventCallback(getLogPreferences(), "sourceVideo") });
		sourceVideoObserver.startWatching();

		orgSourceVideoPath = getIntent().getExtras().getString("org_source_video_filepath");
		// A second observer starts only when the original path differs from the working path, so
		// one file is not watched twice.
		if (!sourceVideoPath.equals(orgSourceVideoPath)) {
			orgSourceVideoObserver = new FileLogObserver(orgSourceVideoPath, FileLogObserver.MASK_ALL_EXCEPT_ACCESS, new FileLogObserver.EventCallback[] { new FileLogObserver.LoggerSPEventCallback(getLogPreferences(), "orgSourceVideo") });
			orgSourceVideoObserver.startWatching();
		}

		if (editorTask != null) {
			editorTask.setProgressBar(loadingProgress);
		}

		FrameChooserSave savedState = null;
		if (savedInstanceState != null) {
			savedState = (FrameChooserSave) savedInstanceState.getSerializable(SAVED_STATE_KEY);
		}

		// Restored state wins over intent extras; a fresh start zeroes the positions and marks
		// duration unknown with -1 so the extras fill it in below.
		if (savedState != null) {
			moviePosition = savedState.moviePosition;
			durationMs = savedState.durationMs;
			startTimeMs = savedState.startTimeMs;
			endTimeMs = savedState.endTimeMs;
			showedFrameTimeMs = savedState.showedFrameTimeMs;
			sourceVideoResolution = null;
			if (savedState.sourceVideoResolutionWidth != null && savedState.sourceVideoResolutionHeight != null) {
				sourceVideoResolution = new Point(savedState.sourceVideoResolutionWidth, savedState.sourceVideoResolutionHeight);
			}
			sourceVideoRotation = savedState.sourceVideoRotation;
			savedScreenOrientation = savedState.savedScreenOrientation;
			nextHintIndex = savedState.nextHintIndex;
		} else {
			moviePosition = 0;
			startTimeMs = 0;
			showedFrameTimeMs = 0;
			durationMs = -1;
			nextHintIndex = 0;
		}

		// Resolution and rotation come from the extras when nothing was restored, or when the
		// saved width or height was null.
		if (sourceVideoResolution == null) {
			int sourceVideoWidth = getIntent().getExtras().getInt("video_width");
			int sourceVideoHeight = getIntent().getExtras().getInt("video_height");
			sourceVideoResolution = new Point(sourceVideoWidth, sourceVideoHeight);
			sourceVideoRotation = getIntent().getExtras().getInt("video_rotation");
		}

		// A restored duration of 0 or less is replaced by the extra.
		if (durationMs <= 0) {
			durationMs = getIntent().getExtras().getInt("video_duration_ms");
		}

		// A restored positive end time is kept; otherwise the selection ends at the full duration,
		// so a fresh start selects the whole clip.
		endTimeMs = (savedState != null && endTimeMs > 0) ? savedState.endTimeMs : durationMs;

		// finish only schedules closing, so the rest of onCreate still runs with the non-positive
		// duration.
		if (durationMs <= 0) {
			showValidationError();
		}

		if (isPreviewVideoSupported()) {
			previewView = (VideoView) findViewById(R.id.chooser_previewVideo);
			previewView.setVisibility(View.VISIBLE);

			previewView.setOnPreparedListener(new FrameChooserPreparedListener(this));
			previewView.setOnErrorListener(new FrameChooserErrorListener(this));
			previewView.setVideoPath(sourceVideoPath);
		} else {
			previewImage = (ImageView) findViewById(R.id.chooser_previewImage);
			previewImage.setVisibility(View.VISIBLE);
			showFrameAt(showedFrameTimeMs);
		}

		RangeSeekBar seekBar = new RangeSeekBar(0, durationMs, this);
		seekBar.setId(123456);
		seekBar.setNotifyWhileDragging(true);

		// The minimum span is given as a fraction of the duration: a 10 000 ms clip gives 0.095,
		// which is 950 ms. Math.max keeps the division defined when durationMs is 0 or negative.
		seekBar.setNormalizedMinDifference(950.0F / Math.max(1, durationMs));
		seekBar.setOnRangeSeekBarChangeListener(new ShortMovieWarningListener(this));

		LinearLayout seekbarParent = (LinearLayout) findViewById(R.id.chooser_sekkbar_parent);
		seekbarParent.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 740));

		startButton = (ImageView) findViewById(R.id.chooser_start);
		startButton.setOnClickListener(new PlayClickListener(this));

		hintSwitcher = (TextSwitcher) findViewById(R.id.loading_hints);
		hints.clear();
		hints.add(getString(R.string.loading_hint) + "\n" + getString(R.string.resolution_info));

		hintSwitcher.setInAnimation(this, android.R.anim.slide_in_left);
		hintSwitcher.setOutAnimation(this, android.R.anim.slide_out_right);
		hintSwitcher.setFactory(new FrameChooserViewFactory(this));

		hintSwitcher.setOnClickListener(new FrameChooserRestartListener(this));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.editor_cancel_dialog_msg);
		builder.setPositiveButton(android.R.string.yes, new FrameChooserCancelListener(this));
		builder.setNegativeButton(android.R.string.no, null);
		cancelDialog = builder.create();

		// A reversal already running before recreation puts the activity straight back on the
		// loading screen.
		setLoadingVisible(isReversing());
	}

	@Override
	protected final void setBackgrounds() {
		boolean isPortrait = isPortrait();
		VideoLibraryApp application = (VideoLibraryApp) getApplication();
		application.setCachedBackground(startBackgroundLayout, isPortrait ? R.drawable.chooser_background_portrait : R.drawable.chooser_background);
		application.setCachedBackground(loadingLayout, isPortrait ? R.drawable.chooser_loading_background_portrait : R.drawable.chooser_loading_background);
	}

	protected List<String> hints = new ArrayList<String>();
	protected int nextHintIndex;

	protected Handler hintHandler = new TextRotationHandler(this);

	/**
	 * Restarts the bundled raw trailer from moviePosition and loops it; any exception during setup
	 * is logged and reported as false, a result its callers ignore.
	 */
	private boolean playTrailer() {
		try {
			trailerView.setVideoPath("android.resource://" + getApplicationInfo().packageName + "/raw/trailer");
			trailerView.seekTo(moviePosition);
			trailerView.setOnErrorListener(new IgnoreErrorListener(this));
			trailerView.setOnCompletionListener(new LoopCompletionListener(this, trailerView));
			trailerView.start();
			return true;
		} catch (Exception e) {
			Log.e("FrameChooser", "Playing example video has failed", e);
			return false;
		}
	}

	protected final void showValidationError() {
		Toast.makeText(this, R.string.movie_validating_error, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Switches between the trim screen and the loading screen. Showing the loading screen sends
	 * message 0 to hintHandler to start rotating hints; abortReversal and onDestroy remove that
	 * message.
	 */
	protected final void setLoadingVisible(boolean visible) {
		View movieViewer = isPreviewVideoSupported() ? previewView : previewImage;

		if (visible) {
			startLayout.setVisibility(View.GONE);
			movieViewer.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			trailerView.setVisibility(View.VISIBLE);
			hintHandler.sendEmptyMessage(0);
		} else {
			startLayout.setVisibility(View.VISIBLE);
			movieViewer.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			trailerView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Records the time so it survives recreation. The VideoView path just seeks; the fallback
	 * decodes one frame and rotates it by sourceVideoRotation.
	 */
	protected final void showFrameAt(int timeMs) {
		showedFrameTimeMs = timeMs;

		if (isPreviewVideoSupported()) {
			previewView.seekTo(timeMs);
		} else {
			// The request is clamped to at least 1100 ms before the end, or to 0 for shorter
			// clips, and then converted to microseconds: with durationMs 5000 and timeMs 4800,
			// min(4800, 3900) gives 3 900 000.
			long timeUs = Math.min(timeMs, Math.max(durationMs - MAX_DURATION_NO_WARNING, 0)) * 1000L;
			MediaMetadataRetriever retriever = null;
			Bitmap bitmap = null;
			try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(sourceVideoPath);
				bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
			} catch (OutOfMemoryError e) {
			} finally {
				if (retriever != null) {
					try {
						retriever.release();
					} catch (IOException e) {
					}
				}
			}

			if (bitmap != null) {
				if (sourceVideoRotation != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(sourceVideoRotation);
					Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// createBitmap may hand back the same object; the original is recycled only
					// when a new bitmap was made.
					if (bitmap != rotated) {
						bitmap.recycle();
						bitmap = rotated;
					}
				}
			}

			previewImage.setImageBitmap(bitmap);
		}
	}

	protected final void runWithStoragePermission() {
		FrameChooserRefreshRunnable startReversalRunnable = new FrameChooserRefreshRunnable(this);
		// The reversal starts through FrameChooserRefreshRunnable once the write-permission
		// request is handled; the same runnable serves as both arguments.
		requestWriteExternalPermissionOrRun(startReversalRunnable, startReversalRunnable);
	}

	private static boolean isPreviewVideoSupported() {
		// API 11 and later preview with VideoView; API 10 and below get still frames through
		// showFrameAt.
		return Build.VERSION.SDK_INT > 10;
	}

	@Override
	protected final boolean canExit() {
		// Leaving is refused while a reversal runs.
		if (isReversing()) {
			return false;
		} else {
			return super.canExit();
		}
	}

	private static final String SAVED_STATE_KEY = "frameChooserSave";

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == LONG_MOVIE_WARNING_DIALOG) {
			String title = getString(R.string.long_movie_warning_title);
			String message = getString(R.string.long_movie_warning_message);

			return createMessageDialog(LONG_MOVIE_WARNING_DIALOG, title, message, new ConfirmOnClickListener(this), true);
		} else {
			return super.onCreateDialog(id, args);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 928) {
			// On return from this request, the loading screen is shown or hidden to match whether
			// a reversal is still running.
			setLoadingVisible(isReversing());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The trailer resumes only while reversing with the screen on; the preview is always
		// paused on start.
		if (isReversing() && screenOn) {
			playTrailer();
		}
		if (previewView != null) {
			try {
				previewView.pause();
			} catch (IllegalArgumentException e) {
				Log.e("FrameChooser", "Pausing preview video has failed: " + e);
			}
		}
	}

	/**
	 * The progress bar is reset and the loading screen shown before the task starts, so progress
	 * lands on a visible, zeroed bar. On API 18+ orientation is then locked, so rotation cannot
	 * recreate the activity mid-job.
	 */
	protected final void startReversal() {
		loadingProgress.setProgress(0);

		setLoadingVisible(true);

		android.support.c.a.AppFolders.beforeProcessing();

		// The task gets the selected range plus the full duration, resolution and rotation.
		editorTask = new EditorTask(this, new File(sourceVideoPath), startTimeMs, endTimeMs, durationMs, sourceVideoResolution, sourceVideoRotation);
		editorTask.setListener(new FrameChooserCallback(this));
		editorTask.setProgressBar(loadingProgress);

		editorTask.execute();

		playTrailer();

		// ActivityInfo.SCREEN_ORIENTATION_LOCKED exists from API 18. The previous value is kept
		// so restoreOrientation can put it back.
		if (Build.VERSION.SDK_INT >= 18) {
			savedScreenOrientation = getScreenOrientation();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		UsageManager.incrementProcessedMovies(this);
	}

	private int getScreenOrientation() {
		try {
			// Reads this activity's declared screenOrientation from the package manager, not the
			// current display orientation; -1 if the component is not found.
			ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, FrameChooser.class), PackageManager.GET_META_DATA);
			return info.screenOrientation;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	protected final void restoreOrientation() {
		// If no reversal locked orientation on API 18+, this applies -1, unspecified.
		setRequestedOrientation(savedScreenOrientation);
	}

	protected final void showReversingError(Object error) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the only way out is OK with FinishOnClickListener; if show throws,
		// the activity finishes at once.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(R.string.reversing_error_title);
		alertDialog.setMessage(getString(R.string.reversing_error));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishOnClickListener(this));

		try {
			alertDialog.show();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Clearing the static task turns isReversing false; the prompt is closed, hint rotation stops,
	 * and the next cycle starts from the first hint.
	 */
	public final void abortReversal() {
		editorTask = null;

		dismissCancelDialog();
		hintHandler.removeMessages(0);
		nextHintIndex = 0;
	}

	public static boolean isReversing() {
		return editorTask != null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While reversing, Back never reaches super: it opens the cancel prompt unless a cancel
		// was already requested, and a failure to show it is only logged.
		if (isReversing() && keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (!editorTask.isCancelRequested()) {
					cancelDialog.show();
				}
			} catch (Exception e) {
				Log.e("FrameChooser", "showing cancel dialog failed", e);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The trailer position is saved only when the screen was on; a position at or past the end
		// resets to 0, so onStart replays from the beginning.
		if (screenOn) {
			if (trailerView.isPlaying()) {
				trailerView.pause();
			}
			moviePosition = trailerView.getCurrentPosition();
			if (moviePosition >= trailerView.getDuration()) {
				moviePosition = 0;
			}
		}
		super.onPause();
		Log.d("FrameChooser", "onPause ended");
	}

	@Override
	protected void onDestroy() {
		// Pending hint messages are dropped before teardown so the handler does not act on a
		// destroyed activity.
		hintHandler.removeMessages(0);
		unregisterReceiver(screenOffReceiver);

		if (previewImage != null) {
			previewImage.setImageBitmap(null);
		}

		if (sourceVideoObserver != null) {
			sourceVideoObserver.stopWatching();
		}
		if (orgSourceVideoObserver != null) {
			orgSourceVideoObserver.stopWatching();
		}

		dismissCancelDialog();

		super.onDestroy();
	}

	/**
	 * Any Throwable is swallowed; this also runs from onDestroy when the dialog was never shown.
	 */
	private void dismissCancelDialog() {
		try {
			cancelDialog.dismiss();
		} catch (Throwable e) {
			// Ignore
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		FrameChooserSave toSave = new FrameChooserSave();
		toSave.moviePosition = moviePosition;
		toSave.startTimeMs = startTimeMs;
		toSave.endTimeMs = endTimeMs;
		toSave.showedFrameTimeMs = showedFrameTimeMs;
		// Resolution is stored as nullable Integers; onCreate rebuilds the Point only when both
		// are present, and otherwise rereads the extras.
		toSave.sourceVideoResolutionWidth = sourceVideoResolution != null ? sourceVideoResolution.x : null;
		toSave.sourceVideoResolutionHeight = sourceVideoResolution != null ? sourceVideoResolution.y : null;
		toSave.sourceVideoRotation = sourceVideoRotation;
		toSave.durationMs = durationMs;
		toSave.savedScreenOrientation = savedScreenOrientation;
		toSave.nextHintIndex = nextHintIndex;
		outState.putSerializable(SAVED_STATE_KEY, toSave);
	}
}
