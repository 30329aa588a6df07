/*
 * The sound app's main screen, built on VideoEditor. It requests audio instead of video, turns a
 * chosen URI into a file path, runs SoundPreparationTask through a TaskManager and opens
 * PartChooser with the path, waveform samples and duration. The preparation task lives in a static
 * field between instances: onDestroy detaches it and onCreate reattaches it.
 */
package com.mobile.bizo.reversesound;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.bizo.common.FileHelper;
import com.mobile.bizo.key.TaskManager;
import com.mobile.bizo.videolibrary.VideoEditor;

/**
 * Main screen of the sound app: the library's main screen, opening sounds instead of videos. A
 * picked (1234) or recorded (1235) sound is analyzed by SoundPreparationTask and opened in
 * PartChooser (1236).
 */
public class MainActivity extends VideoEditor {
	static {
		// The native libraries load once with the class, before any instance is made.
		SoxLibManager.loadNativeLibraries();
	}

	// Static like VideoEditor's copyTask, so a running analysis survives recreation.
	private static SoundPreparationTask prepareTask;
	private TaskManager prepareManager;

	static void startPartChooser(MainActivity activity, String soundPath, double[] waveformSamples, long durationMs) {
		Intent intent = new Intent(activity.getApplicationContext(), PartChooser.class);
		// With CLEAR_TOP, activities above an existing PartChooser in the task are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(PartChooser.EXTRA_SOUND_PATH, soundPath);
		intent.putExtra(PartChooser.EXTRA_WAVEFORM_SAMPLES, waveformSamples);
		intent.putExtra(PartChooser.EXTRA_DURATION_MS, durationMs);
		activity.launchActivityForResult(intent, 1236, true);
		activity.frameChooserOpened = true;
	}

	@Override
	protected String getMimeType() {
		return "audio/*";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Made first, as VideoEditor's onCreate may autoload a sound.
		prepareManager = new TaskManager(this, new MovieOpenCallback(this));
		super.onCreate(savedInstanceState);
		// A task kept from a destroyed instance now reports to this one; if it finished in the
		// meantime, its kept result is delivered here. A null task does nothing.
		prepareManager.attach(prepareTask);
	}

	@Override
	protected void loadVideo(Uri uri) {
		String soundPath = FileHelper.getPathFromUri(this, uri);
		// A URI that yields no readable path shows the open error and starts nothing.
		if (soundPath == null) {
			showOpenError();
			return;
		}
		// This replaces any earlier task; execute detaches the old one from the manager first.
		prepareTask = new SoundPreparationTask(this, soundPath);
		prepareManager.execute(prepareTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The converted copies are kept while the part chooser still reverses one of them.
		if (requestCode == 1236 && !PartChooser.isReversing()) {
			SoundPreparationTask.clearPrepareDir(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The camera of the source dialog records a sound here, once RECORD_AUDIO is granted.
	 */
	@Override
	public boolean launchCamera() {
		return requestPermissionOrRun(Manifest.permission.RECORD_AUDIO, new MainActivityRunner(this),
				new PermissionSnackbarRunnable(this));
	}

	/**
	 * Opens the recording screen; its recorded file comes back as request 1235 like a filmed video.
	 */
	final void startAudioRecord() {
		startActivityForResult(new Intent(getApplicationContext(), RecordSoundActivity.class), 1235);
	}

	@Override
	protected void openGallery() {
		launchActivity(new Intent(getApplicationContext(), SoundGallery.class), true);
	}

	@Override
	protected void onDestroy() {
		if (prepareManager != null) {
			// The detached task, possibly still running, is kept for the next instance; with no
			// listener, it holds its result until then.
			prepareTask = (SoundPreparationTask) prepareManager.detach();
			// release also drops this activity, so the manager never shows a dialog on it later.
			prepareManager.release();
		}
		super.onDestroy();
	}
}
