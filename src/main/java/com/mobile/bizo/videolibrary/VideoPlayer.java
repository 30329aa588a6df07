/*
 * Activity that plays the video named by the videopath extra in a VideoView. A controller overlay
 * offers deletion, rescanning and hand-off to external player apps, and showInterstitialAd shows
 * an interstitial at most once. onPause records whether the video was playing and where, and
 * onStart seeks back and resumes from those values. onSaveInstanceState and onCreate carry the
 * same values, plus openCount and the ad state, across recreation. screenOn gates both the
 * recording in onPause and the resume in onStart, and the PlayerControl methods are what the
 * controller calls back into.
 */
package com.mobile.bizo.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.widget.TextFitButton;

import java.io.File;

public class VideoPlayer extends BaseActivity implements PlayerControl {
	/**
	 * Request codes: a result for SHARE_RESULT warns about sharing internal videos, and
	 * OPEN_RESULT is passed when launching a player app.
	 */
	static final int SHARE_RESULT = 297;
	static final int OPEN_RESULT = 298;
	private static final int VIDEO_INFO_DIALOG = 914;
	private static final int DELETE_CONFIRM_DIALOG = 915;
	private static final int INSTALL_APP_DIALOG = 916;

	/**
	 * Static, so it counts across activity instances in the process. It is incremented on each
	 * fresh open starting from -1, so the first open gives 0, and it is overwritten from saved
	 * state on recreation.
	 */
	private static int openCount = -1;

	protected String videoPath;
	protected boolean wasMoviePlaying;
	protected int moviePosition;
	protected boolean screenOn;
	/**
	 * While set, getCurrentPosition reports the full duration and isPlaying reports false; start
	 * and seekTo clear it.
	 */
	public boolean showingDuration;

	public boolean adsDisabled;
	private InterstitialAdManager adManager;
	/**
	 * Whether the interstitial has been shown. It is kept across recreation, so showInterstitialAd
	 * never shows a second one.
	 */
	private boolean adShowed;

	public PlayerControllerView controller;
	private VideoView videoView;
	private ViewGroup rootLayout;
	public FrameLayout controllerContainer;
	private TextFitButton playMiddleButton;
	private TextFitButton shareYoutubeButton;
	private boolean internalVideo;
	/**
	 * Package of the last external player launched, kept so that its launch record can be cleared
	 * when a result comes back.
	 */
	protected String lastPlayerAppPackage;

	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	@Override
	protected void applyPlayerBackground() {
		((VideoLibraryApp) getApplication()).setCachedBackground(controllerContainer,
				R.drawable.player_background);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sharing an internal video brings up a warning toast once the share activity returns.
		if (requestCode == SHARE_RESULT && internalVideo) {
			Toast.makeText(this, R.string.internal_video_share_warning, Toast.LENGTH_LONG).show();
		}
		if (lastPlayerAppPackage != null) {
			VideoPlayerAppManager.clearLaunchRecord(this, lastPlayerAppPackage);
			lastPlayerAppPackage = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == VIDEO_INFO_DIALOG) {
			return new AlertDialog.Builder(this).setTitle(R.string.internal_video_dialog_title)
					.setMessage(R.string.internal_video_dialog_message)
					.setPositiveButton(android.R.string.ok, null).create();
		} else if (id == DELETE_CONFIRM_DIALOG) {
			return new AlertDialog.Builder(this)
					.setMessage(R.string.gallery_delete_confirmation_dialog_message)
					.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
					.setNegativeButton(android.R.string.no, null).create();
		} else if (id == INSTALL_APP_DIALOG) {
			// The positive button gets no listener here; onPrepareDialog attaches one directly to
			// the button.
			return new AlertDialog.Builder(this).setMessage(R.string.player_install_app)
					.setPositiveButton(android.R.string.yes, null)
					.setNegativeButton(android.R.string.no, null).create();
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Setting the listener on the button itself replaces the dialog's default click handling,
		// so that click no longer dismisses the dialog; InstallAppClickListener is given the
		// dialog to deal with it.
		if (id == INSTALL_APP_DIALOG) {
			((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
					new InstallAppClickListener(this, dialog));
		}
		super.onPrepareDialog(id, dialog, args);
	}

	protected void deleteVideo() {
		// Playback is stopped before the delete, so the VideoView no longer holds the file open.
		if (videoView != null) {
			videoView.stopPlayback();
		}

		File file = new File(videoPath);

		// If deletion fails, nothing else happens and the player stays open.
		if (file.delete()) {
			// Notify system about removing file
			getLogger().log("VideoPlayer videoDeleted, path=" + videoPath);
			// Rescanning the removed path lets the media store drop its entry.
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() },
					new String[] { "video/*" }, null);
			controller.hide();

			// The thumbnail name is the video name with its last four characters replaced by .jpg,
			// so clip.mp4 gives clip.jpg; this assumes a dot and a three-letter extension.
			File thumbnailFile = android.support.c.a.AppFolders.getThumbnailFile(this, file.getName().substring(0,
					file.getName().length() - 4)
					+ ".jpg");
			if (thumbnailFile != null) {
				thumbnailFile.delete();
			}

			finish();
		}
	}

	@Override
	protected void onResume() {
		if (adManager != null) {
			adManager.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (adManager != null) {
			adManager.onPause();
		}
		// State is recorded only while the screen is on; otherwise the previously recorded values
		// are kept.
		if (screenOn && videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();

				wasMoviePlaying = true;
			} else {
				wasMoviePlaying = false;
			}
			// When the end is being shown, the saved position is 0, so the next onStart resumes
			// from the beginning.
			moviePosition = showingDuration ? 0 : videoView.getCurrentPosition();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (videoView != null) {
			videoView.seekTo(moviePosition);
			// start() starts playback, so only a video that was running before the pause resumes.
			if (wasMoviePlaying && screenOn) {
				start();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(screenOffReceiver);

		// The controller is detached from this activity before the reference is dropped.
		controller.setMediaPlayer(null);
		controller.setAnchorView(null);
		controller = null;

		if (adManager != null) {
			adManager.onDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up before super.onCreate; applyPlayerBackground reads
		// controllerContainer, so the field must be set whenever that hook runs.
		setContentView(R.layout.player);
		rootLayout = (ViewGroup) findViewById(R.id.relative_player);
		controllerContainer = (FrameLayout) findViewById(R.id.player_controller_container);
		super.onCreate(savedInstanceState);
		adManager = new VideoPlayerAdManager(this, this,
				((VideoLibraryApp) getApplication()).getInterstitialId());

		Bundle params = getIntent().getExtras();
		// The launching intent must carry extras that include videopath.
		videoPath = params.getString("videopath");

		internalVideo = params.getBoolean("internalVideo", false);

		// Handle powering off screen - video has to be paused
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// screenOn stays false if the screen is already off when the activity is created.
		if (pm.isScreenOn()) {
			screenOn = true;
		}

		boolean showVideoInfo = internalVideo;

		// On recreation the saved snapshot is restored and the internal-video dialog is not
		// requested again.
		if (savedInstanceState != null) {
			VideoPlayerSave infos = (VideoPlayerSave) savedInstanceState
					.getSerializable("videoPlayerSave");
			wasMoviePlaying = infos.isMoviePlaying;
			moviePosition = infos.moviePosition;
			openCount = infos.entries;
			adShowed = infos.adShowed;
			lastPlayerAppPackage = infos.lastPlayerAppPackage;
			showVideoInfo = false;
		} else {
			// A fresh open autoplays in onStart unless the video is internal; in that case the
			// info dialog is shown instead.
			wasMoviePlaying = !showVideoInfo;
			moviePosition = 0;
			// increase entries only on first instance
			openCount++;
			adShowed = false;
		}

		playMiddleButton = (TextFitButton) this.findViewById(R.id.player_play_middle);
		if (playMiddleButton != null) {
			playMiddleButton.setOnClickListener(new PlayMiddleClickListener(this));
		}

		shareYoutubeButton = (TextFitButton) this.findViewById(R.id.player_share_youtube_middle);
		if (shareYoutubeButton != null) {
			shareYoutubeButton.setOnClickListener(new ShareYoutubeClickListener(this));
		}

		controller = new PlayerControllerView(this);
		// Both app buttons are hidden for internal videos or when isAdAllowed returns false.
		controller.setApp0Visibility(internalVideo || !isAdAllowed() ? View.INVISIBLE : View.VISIBLE);
		controller.setApp1Visibility(internalVideo || !isAdAllowed() ? View.INVISIBLE : View.VISIBLE);

		rootLayout.setOnTouchListener(new ControllerTouchListener(this));

		setupVideoView();

		setButtonsVisible(false);

		if (showVideoInfo) {
			showDialog(VIDEO_INFO_DIALOG);
		}
	}

	protected void setupVideoView() {
		videoView = (VideoView) findViewById(R.id.video);
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setVideoPath(videoPath);
		videoView.setOnErrorListener(new VideoPlayerErrorListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
	}

	protected final void showInterstitialAd() {
		// The ad is skipped once one has been shown or while ads are disabled; the controller is
		// hidden during the attempt.
		if (!adShowed && !adsDisabled) {
			controller.hide();
			adShowed = adManager.showFullscreenAd(new FullscreenAdCallback(this));
			// A successful show returns early and leaves the middle buttons as they are.
			if (adShowed) {
				return;
			}
			// Fallback: no ad was shown, so show the controller again
			controller.show(0);
		}
		setButtonsVisible(false);
	}

	protected static String emptyText() {
		return "";
	}

	protected final boolean resizeVideoView(final int width, final int height) {
		// Fits the video inside its parent while keeping the aspect ratio. For example, a
		// 1080x1920 parent and a 1920x1080 video give scale min(0.5625, 1.78) = 0.5625 and a
		// 1080x607 view.
		int parentWidth = ((View) videoView.getParent()).getWidth();
		int parentHeight = ((View) videoView.getParent()).getHeight();

		boolean status = false;
		// Any zero or negative size, such as a parent not yet laid out, leaves the layout
		// unchanged and returns false.
		if (width > 0 && height > 0 && parentWidth > 0 && parentHeight > 0) {
			float scaleX = ((float) parentWidth / (float) width);
			float scaleY = ((float) parentHeight / (float) height);
			float scale = Math.min(scaleX, scaleY);
			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			lp.width = (int) (scale * (float) width);
			lp.height = (int) (scale * (float) height);
			videoView.setLayoutParams(lp);
			status = true;
		}
		return status;
	}

	protected final void setButtonsVisible(final boolean visible) {
		if (playMiddleButton != null && shareYoutubeButton != null) {
			// true, used while playing, hides both middle buttons, and false shows the play
			// button; the share button stays hidden in both cases.
			if (visible) {
				playMiddleButton.setVisibility(View.GONE);
				shareYoutubeButton.setVisibility(View.GONE);
			} else {
				playMiddleButton.setVisibility(View.VISIBLE);
				shareYoutubeButton.setVisibility(View.GONE);
			}
		}
	}

	protected final void rescanVideo() {
		MediaScannerConnection.scanFile(this, new String[] { videoPath },
				new String[] { "video/*" }, new ScanCompletedListener(this));
	}

	/**
	 * Subclasses may override this to hide the player-app buttons set up in onCreate.
	 */
	protected boolean isAdAllowed() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the same values that onCreate restores, including the static openCount.
		VideoPlayerSave save = new VideoPlayerSave();
		save.isMoviePlaying = wasMoviePlaying;
		save.moviePosition = moviePosition;
		save.entries = openCount;
		save.adShowed = adShowed;
		save.lastPlayerAppPackage = lastPlayerAppPackage;
		outState.putSerializable("videoPlayerSave", save);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// PlayerControl

	@Override
	public void start() {
		// Clearing showingDuration first makes position and playing state come from the VideoView
		// again.
		showingDuration = false;
		videoView.start();
		controller.show();

		setButtonsVisible(true);
	}

	@Override
	public void pause() {
		videoView.pause();
		setButtonsVisible(false);
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		// While the end is shown, the position reads as the full duration.
		if (showingDuration) {
			return getDuration();
		} else {
			return videoView.getCurrentPosition();
		}
	}

	@Override
	public void seekTo(int pos) {
		showingDuration = false;
		videoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		if (showingDuration) {
			return false;
		} else {
			return videoView.isPlaying();
		}
	}

	@Override
	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	@Override
	public boolean canSeekBackward() {
		return videoView.canPause();
	}

	@Override
	public final void skipToNext() {
		// The controller's next action opens the delete confirmation dialog.
		showDialog(DELETE_CONFIRM_DIALOG);
	}

	@Override
	public void skipToPrevious() {
		scanVideoAsType("video/*");
	}

	@Override
	public final void openInPlayerApp(PlayerControllerView.PlayerApp app) {
		launchPlayerApp(app);
	}

	@Override
	public final void shareWithPlayerApp(PlayerControllerView.PlayerApp app) {
		launchPlayerApp(app);
	}

	/**
	 * Stops playback and records the package for onActivityResult. It then opens the video in the
	 * app if the app is installed, or otherwise offers to install it; the install-dialog path
	 * returns true.
	 */
	private boolean launchPlayerApp(PlayerControllerView.PlayerApp app) {
		if (app == null) {
			return false;
		}

		if (videoView != null) {
			videoView.stopPlayback();
		}

		lastPlayerAppPackage = app.packageName;

		boolean status = false;
		if (VideoPlayerAppManager.isInstalled(this, app.packageName)) {
			status = VideoPlayerAppManager.launchOrInstall(this, app.packageName, videoPath,
					OPEN_RESULT);
		} else {
			showDialog(INSTALL_APP_DIALOG);
			status = true;
		}

		return status;
	}

	protected final void scanVideoAsType(final String type) {
		// The scan callback receives the MIME type that was used.
		MediaScannerConnection.scanFile(this, new String[] { videoPath },
				new String[] { type }, new ScanTypeCompletedListener(this,
				type));
	}
}
