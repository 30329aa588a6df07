/*
 * Records microphone audio into a fixed 3GP file and returns that file as the activity result.
 * onCreate wires the start, stop and toggle buttons to their listeners and picks the output file.
 * startRecording sets up a MediaRecorder and sends the first tick to RecordTickHandler with
 * recordCount as the message code; stopRecording and onDestroy use that code to cancel the ticks.
 * updateTimeText formats the time since startTimeMs. stopRecording uses the recorder, so it must
 * follow a successful startRecording.
 */
package com.mobile.bizo.reversesound;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.mobile.bizo.common.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Records a sound with the microphone into the recordings folder. Stopping returns the file as the
 * result data, which the main screen opens like a picked sound.
 */
public class RecordSoundActivity extends Activity {
	// Message code of the tick loop; a new one for every recording.
	static int recordCount;
	/**
	 * True only between a successful start and the stop; onDestroy cancels the ticks and releases
	 * the recorder only while it is set.
	 */
	boolean recording;
	private long startTimeMs;
	private File outputFile;
	private MediaRecorder recorder;
	private RecordTickHandler tickHandler;
	private TextView timeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_sound);
		timeText = (TextView) findViewById(R.id.record_time);
		findViewById(R.id.record_start).setOnClickListener(new RecordStartClickListener(this));
		findViewById(R.id.record_stop).setOnClickListener(new RecordStopClickListener(this));
		findViewById(R.id.record_toggle).setOnClickListener(new RecordToggleClickListener(this));
		tickHandler = new RecordTickHandler(this);
		File recordDir = android.support.c.a.AppFolders.getRecordingDir(this);
		// Falls back to the app's internal files folder when AppFolders gives no recording folder;
		// every recording overwrites the same file name.
		outputFile = new File(recordDir != null ? recordDir : getFilesDir(), "recordedSound.3gp");
	}

	final void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// MediaRecorder needs the source before the output format, and the format before the
		// encoder and output file, all before prepare.
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Log.e("RecordSoundActivity", "recorder prepare failed: " + e);
			recorder.release();
			recorder = null;
			return;
		}
		recording = true;
		startTimeMs = SystemClock.elapsedRealtime();
		// The count rises before the first tick, so each recording's loop runs under its own
		// message code, the one that removeMessages later clears.
		recordCount++;
		tickHandler.sendEmptyMessage(recordCount);
	}

	final void stopRecording() {
		tickHandler.removeMessages(recordCount);
		recording = false;
		recorder.stop();
		recorder.release();
		recorder = null;
		// The result Intent carries a file Uri of outputFile as its data; finish() hands it back
		// to the caller.
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(outputFile)));
		finish();
	}

	final long elapsedMs() {
		return SystemClock.elapsedRealtime() - startTimeMs;
	}

	final void updateTimeText() {
		long ms = elapsedMs();
		// Gives minutes, seconds within the minute and tenths: 75,300 ms gives 75300/60000=1,
		// 75300/1000%60=15 and 75300/100%10=3, so "01:15.3". Minutes are not capped at 59.
		timeText.setText(String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10));
	}

	@Override
	protected void onDestroy() {
		if (recording) {
			tickHandler.removeMessages(recordCount);
			recorder.release();
		}
		super.onDestroy();
	}
}
