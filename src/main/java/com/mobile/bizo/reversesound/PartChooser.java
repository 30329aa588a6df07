/*
 * Works on one sound in three stages. The waveform, range seek bar and play button preview a part
 * through a MediaPlayer. The mode dialog picks the ReversingMode passed to ReverseTask.
 * startReverse then switches to a loading layout with a looping trailer while the task runs. The
 * static reverseTask keeps isReversing true across recreation, and onCreate hands a surviving task
 * this instance's progress bar and listener. The position, playing flag and mode survive through
 * the saved-state bundle. The lifecycle methods pause and resume the preview and trailer, and hold
 * back while the screen is off.
 */
package com.mobile.bizo.reversesound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.mobile.bizo.common.Log;
import com.mobile.bizo.videolibrary.BaseActivity;
import com.mobile.bizo.videolibrary.RangeSeekBar;
import com.mobile.bizo.videolibrary.UsageManager;
import com.mobile.bizo.videolibrary.VideoLibraryApp;

import java.io.IOException;
import java.util.Locale;

/**
 * Lets the user pick a part of a sound on its waveform, preview it, choose a reversing mode and
 * run a ReverseTask while a looping trailer and a progress bar are shown. The task reference is
 * static, so it outlives recreation of this activity.
 */
public class PartChooser extends BaseActivity {
	public enum ReversingMode {
		REVERSED, REVERSED_ORIGINAL, ORIGINAL_REVERSED
	}

	// Extras of the starting intent: String, double[] and long.
	public static final String EXTRA_SOUND_PATH = "sound_path";
	public static final String EXTRA_WAVEFORM_SAMPLES = "waveform_samples";
	public static final String EXTRA_DURATION_MS = "duration_ms";

	/**
	 * These are the dialog ids answered by onCreateDialog.
	 */
	static final int MODE_DIALOG = 38221;
	static final int LONG_SELECTION_DIALOG = 98723;
	/**
	 * This value is read through maxReverseLengthMs.
	 */
	private static final int MAX_REVERSE_LENGTH_MS = 30000;

	private static final String SAVED_POSITION_KEY = "partChooserPosition";
	private static final String SAVED_PLAYING_KEY = "partChooserPlaying";
	private static final String SAVED_MODE_KEY = "partChooserMode";

	private static ReverseTask reverseTask;

	private String soundPath;
	/**
	 * The sound's duration in milliseconds, narrowed from the long extra to int.
	 */
	int audioDurationMs;
	/**
	 * The selected part is passed to ReverseTask; it starts as the whole sound.
	 */
	int startTimeMs;
	int endTimeMs;
	ReversingMode reversingMode = ReversingMode.REVERSED;

	MediaPlayer player;
	/**
	 * This stays false until the player is prepared, and every call on the player below checks it
	 * first.
	 */
	boolean playerReady;
	/**
	 * Holds the wanted playback state, kept while the player is not ready and across pause and
	 * recreation.
	 */
	boolean playing;
	boolean restartOnPause;
	/**
	 * The preview position in milliseconds, saved in onPause and applied through seekPreview in
	 * onStart.
	 */
	int audioPosition;
	/**
	 * Playback and the trailer start only while this is true.
	 */
	boolean screenOn;
	/**
	 * This main-looper handler runs positionUpdater between onResume and onPause.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable positionUpdater = new PositionUpdater(this);
	private BroadcastReceiver screenOffReceiver = new FlagResetReceiver(this);

	private ViewGroup startLayout;
	private ViewGroup loadingLayout;
	private ProgressBar loadingProgress;
	private VideoView trailerView;
	private WaveformView waveformView;
	private ImageButton playButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// startLayout and loadingLayout are looked up before super.onCreate; setBackgrounds
		// dereferences both.
		setContentView(R.layout.part_chooser);
		startLayout = (ViewGroup) findViewById(R.id.chooser_startLayout);
		loadingLayout = (ViewGroup) findViewById(R.id.chooser_loadingLayout);
		loadingProgress = (ProgressBar) findViewById(R.id.chooser_loadingProgress);
		trailerView = (VideoView) findViewById(R.id.chooser_loadingVideo);
		super.onCreate(savedInstanceState);

		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// This gives the screen state at creation; only ACTION_SCREEN_OFF is listened for here.
		screenOn = powerManager.isScreenOn();

		Bundle extras = getIntent().getExtras();
		// The starting intent must carry the three extras, as MainActivity.startPartChooser sets
		// them.
		soundPath = extras.getString(EXTRA_SOUND_PATH);
		audioDurationMs = (int) extras.getLong(EXTRA_DURATION_MS);
		startTimeMs = 0;
		// The whole sound is selected at first; for example, a 12000 ms sound gives 0 to 12000.
		endTimeMs = audioDurationMs;
		getLogger().log("PartChooser onCreate, path=" + soundPath + ", durationMs=" + audioDurationMs);

		// Only the position, playing flag and mode are restored, so the selection always resets to
		// the whole sound.
		if (savedInstanceState != null) {
			audioPosition = savedInstanceState.getInt(SAVED_POSITION_KEY);
			playing = savedInstanceState.getBoolean(SAVED_PLAYING_KEY);
			reversingMode = (ReversingMode) savedInstanceState.getSerializable(SAVED_MODE_KEY);
		}

		// A task kept alive across recreation reports to this instance from now on.
		if (reverseTask != null) {
			reverseTask.setProgressBar(loadingProgress);
			reverseTask.setListener(new ExtractResultListener(this));
		}

		waveformView = (WaveformView) findViewById(R.id.waveform_graph);
		waveformView.setSamples(extras.getDoubleArray(EXTRA_WAVEFORM_SAMPLES));
		waveformView.setOnTouchListener(new SeekTouchListener(this));
		// endTimeMs equals the duration here, so the end marker sits at fraction 1.
		setEndMarker(endTimeMs);
		showTimeLabel(audioPosition);

		// The bar spans 0 to audioDurationMs. For a 10000 ms sound, the 950 ms gap set below is
		// 0.095 of the range, and a zero duration divides by 1 instead.
		RangeSeekBar seekBar = new RangeSeekBar(0, audioDurationMs, this);
		seekBar.setNotifyWhileDragging(true);
		// The minimum gap between thumbs is 950 ms, as a fraction of the duration.
		seekBar.setNormalizedMinDifference(950.0F / Math.max(1, audioDurationMs));
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekListener(this));
		LinearLayout seekbarParent = (LinearLayout) findViewById(R.id.chooser_sekkbar_parent);
		// A width of 0 with weight 1 lets the bar take the remaining space in its row.
		seekbarParent.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		playButton = (ImageButton) findViewById(R.id.part_play);
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		findViewById(R.id.part_reverse).setOnClickListener(new DialogClickListener(this));

		// Each instance gets its own player, which onDestroy releases.
		player = new MediaPlayer();
		player.setOnPreparedListener(new PreparedListener(this));
		player.setOnCompletionListener(new CompletionListener(this));
		player.setOnErrorListener(new ErrorPassthroughListener(this));
		try {
			player.setDataSource(soundPath);
			// Preparation is asynchronous; until playerReady becomes true, the preview methods
			// only record the wanted state.
			player.prepareAsync();
		} catch (IOException e) {
			Log.e("PartChooser", "Preparing preview has failed", e);
		}

		// A reverse still running from an earlier instance brings the loading layout back.
		setLoadingVisible(isReversing());
	}

	@Override
	protected void setBackgrounds() {
		// Portrait and landscape use different background drawables for both layouts.
		boolean isPortrait = isPortrait();
		VideoLibraryApp application = (VideoLibraryApp) getApplication();
		application.setCachedBackground(startLayout, isPortrait ? R.drawable.chooser_background_portrait : R.drawable.chooser_background);
		application.setCachedBackground(loadingLayout, isPortrait ? R.drawable.chooser_loading_background_portrait : R.drawable.chooser_loading_background);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The trailer restarts only when a reverse is running and the screen is on.
		if (isReversing() && screenOn) {
			playTrailer();
		}
		if (playerReady) {
			// This reapplies the saved position to the prepared player.
			seekPreview(audioPosition);
			if (playing && screenOn) {
				resumePlayback();
			}
		}
		updatePlayButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This starts the position updates, which are posted anew on each resume.
		handler.post(positionUpdater);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(positionUpdater);
		if (playerReady) {
			// Records the real playing state, so onStart resumes only what was actually playing.
			playing = player.isPlaying();
			if (playing) {
				player.pause();
			}
			// After the sound has played to its end the next start begins at the top.
			audioPosition = restartOnPause ? 0 : player.getCurrentPosition();
		}
		if (trailerView.isPlaying()) {
			trailerView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selection is not saved; onCreate resets it to the whole sound.
		outState.putInt(SAVED_POSITION_KEY, audioPosition);
		outState.putBoolean(SAVED_PLAYING_KEY, playing);
		outState.putSerializable(SAVED_MODE_KEY, reversingMode);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(positionUpdater);
		unregisterReceiver(screenOffReceiver);
		// Setting the player to null makes the null-checked preview methods skip it from now on.
		player.release();
		player = null;
		playerReady = false;
		waveformView.release();
		super.onDestroy();
	}

	@Override
	protected boolean canExit() {
		// Leaving is refused while a task runs, since the task cannot be stopped.
		return !isReversing() && super.canExit();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == MODE_DIALOG) {
			RadioGroup modeGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.part_chooser_mode, null);
			// This preselects the radio button of the current mode, with REVERSED's button as the
			// fallback for any other value.
			modeGroup.check(reversingMode == ReversingMode.REVERSED_ORIGINAL ? R.id.mode_revorg
					: reversingMode == ReversingMode.ORIGINAL_REVERSED ? R.id.mode_orgrev : R.id.mode_rev);
			modeGroup.setOnCheckedChangeListener(new ReversingModeListener(this));
			return new AlertDialog.Builder(this).setTitle(R.string.part_mode_title).setView(modeGroup)
					.setPositiveButton(R.string.part_reverse, new ConfirmClickListener(this))
					.setNegativeButton(android.R.string.cancel, null).create();
		}
		if (id == LONG_SELECTION_DIALOG) {
			return createMessageDialog(LONG_SELECTION_DIALOG, getString(R.string.long_movie_warning_title),
					getString(R.string.long_movie_warning_message), new ActionClickListener(this), true);
		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * Selections at least this long are confirmed through LONG_SELECTION_DIALOG.
	 */
	final int maxReverseLengthMs() {
		return MAX_REVERSE_LENGTH_MS;
	}

	final void startReverse() {
		// The preview is paused and the button updated before the loading layout covers them.
		pausePlayback();
		updatePlayButton();
		// Resetting the bar keeps a previous run's progress from showing.
		loadingProgress.setProgress(0);
		setLoadingVisible(true);
		getLogger().log("PartChooser startReverse, startMs=" + startTimeMs + ", endMs=" + endTimeMs + ", mode=" + reversingMode);

		// The static field keeps the task beyond this instance, and isReversing is true from here
		// until clearReverseTask.
		reverseTask = new ReverseTask(loadingProgress, getApplicationContext(), startTimeMs, endTimeMs, soundPath, reversingMode);
		// The listener is set before execute, so the result always has a receiver.
		reverseTask.setListener(new ExtractResultListener(this));
		reverseTask.execute();

		playTrailer();
		// The usage counter goes up once for each started reverse.
		UsageManager.incrementProcessedMovies(this);
	}

	public static boolean isReversing() {
		return reverseTask != null;
	}

	static void clearReverseTask() {
		// Once this is cleared, canExit may allow leaving, and a recreated chooser no longer shows
		// the loading layout.
		reverseTask = null;
	}

	/**
	 * Leaves the loading screen, opens the saved sound in the player and closes: ReverseTask has
	 * cleared the prepare folder, which may hold this chooser's source.
	 */
	static void applyReversedPath(PartChooser chooser, String path) {
		chooser.stopTrailer();
		chooser.setLoadingVisible(false);
		Intent intent = new Intent(chooser, SoundPlayer.class);
		intent.putExtra("videopath", path);
		chooser.startActivity(intent);
		chooser.finish();
	}

	final void showReverseError() {
		stopTrailer();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setTitle(R.string.reversing_error_title);
		alertDialog.setMessage(getString(R.string.reversing_error));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishOnClickListener(this));
		// show() can throw once the window is gone. In that case the activity just finishes.
		try {
			alertDialog.show();
		} catch (Exception e) {
			finish();
		}
	}

	private void setLoadingVisible(boolean visible) {
		// Exactly one of the two layouts is visible at a time.
		startLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
		loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void playTrailer() {
		try {
			// The trailer is the app's own raw resource, addressed by an android.resource URI with
			// the package name; the listeners are set again on each call.
			trailerView.setVideoPath("android.resource://" + getApplicationInfo().packageName + "/raw/trailer");
			trailerView.setOnErrorListener(new ErrorConsumingListener(this));
			trailerView.setOnCompletionListener(new LoopCompletionListener(this, trailerView));
			trailerView.start();
		} catch (Exception e) {
			// Failures are only logged, so reversing continues without the trailer.
			Log.e("PartChooser", "Playing example video has failed", e);
		}
	}

	private void stopTrailer() {
		try {
			// Any exception is ignored, so the callers' next steps always run.
			trailerView.stopPlayback();
		} catch (Exception e) {
		}
	}

	final void resumePlayback() {
		// The flag is set even when the player is not ready, recording the wish for later.
		playing = true;
		if (player != null && playerReady) {
			player.start();
			// After a real start, a later pause keeps the actual position instead of going back to
			// 0.
			restartOnPause = false;
		}
		updatePlayButton();
	}

	final void pausePlayback() {
		// This does not update the button; callers such as startReverse do that.
		playing = false;
		if (player != null && playerReady && player.isPlaying()) {
			player.pause();
		}
	}

	final void updatePlayButton() {
		// The icon follows the player's real state rather than the playing flag, so it shows play
		// while the player is still preparing.
		boolean isPlaying = player != null && playerReady && player.isPlaying();
		playButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	final void seekPreview(int timeMs) {
		audioPosition = timeMs;
		// A seek cancels the restart from the top after completion, so the next pause keeps this
		// position.
		restartOnPause = false;
		if (player != null && playerReady) {
			player.seekTo(timeMs);
		}
		showTimeLabel(timeMs);
	}

	static void seekToFraction(PartChooser chooser, float fraction) {
		// The fraction is clamped to 0..1: 0.5 of 8000 ms is 4000, and -0.2 gives 0.
		chooser.seekPreview((int) (Math.max(0f, Math.min(1f, fraction)) * chooser.audioDurationMs));
	}

	/**
	 * Shows the position on the waveform, e.g. 83400 ms as "1:23.4".
	 */
	final void showTimeLabel(int timeMs) {
		// Minutes are not wrapped and tenths are truncated: 5050 ms gives "0:05.0", and 3600000 ms
		// gives "60:00.0".
		String label = String.format(Locale.US, "%d:%02d.%d", timeMs / 60000, timeMs / 1000 % 60, timeMs / 100 % 10);
		waveformView.setLabel(fractionOf(timeMs), label);
	}

	final void setStartMarker(int timeMs) {
		waveformView.setStartMarkerPos(fractionOf(timeMs));
		// Moving the start marker also moves the preview there, but the end marker leaves it in
		// place.
		seekPreview(timeMs);
	}

	final void setEndMarker(int timeMs) {
		waveformView.setEndMarkerPos(fractionOf(timeMs));
	}

	private float fractionOf(int timeMs) {
		// A zero duration gives 0 instead of dividing by zero; for example, 2000 of 8000 ms is
		// 0.25.
		return audioDurationMs > 0 ? (float) timeMs / audioDurationMs : 0f;
	}
}
