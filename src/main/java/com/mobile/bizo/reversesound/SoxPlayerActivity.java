/*
 * Test screen for the audio tools. Four buttons each open a system audio picker through pickAudio
 * with a request code, and onActivityResult dispatches on that code. Code 94 reads optional start
 * and end numbers and runs a ReverseTask; 95 computes a waveform with SoxLibManager on a worker
 * thread and draws it in the WaveformView; 96 opens the file in SoundPlayer. The reverseOriginal
 * field carries the button choice from the click to the result.
 */
package com.mobile.bizo.reversesound;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.bizo.common.FileHelper;
import com.mobile.bizo.videolibrary.FFmpegManager;

import java.util.Locale;

public class SoxPlayerActivity extends Activity {
  static {
    SoxLibManager.loadNativeLibraries();
  }

  private TextView resultText;
  private Button reverseButton;
  private Button reverseOriginalButton;
  private Button waveformButton;
  private Button equalizerButton;
  private EditText startInput;
  private EditText endInput;
  private WaveformView waveformView;
  /**
   * Written by pickAudio and read only in the request-94 branch to choose between
   * REVERSED_ORIGINAL and REVERSED.
   */
  private boolean reverseOriginal;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 94) {
        // Empty fields leave start at 0 and end at -1, and both go to ReverseTask as they are; a
        // start of "3" with a blank end gives start 3 and end -1.
        long start = 0;
        long end = -1;
        try {
          String startN = startInput.getText().toString();
          if (startN != null && !startN.isEmpty()) {
            start = Long.parseLong(startN);
          }
          String endN = endInput.getText().toString();
          if (endN != null && !endN.isEmpty()) {
            end = Long.parseLong(endN);
          }

          Uri originalUri = data.getData();
          String input = FileHelper.getPathFromUri(getApplicationContext(), originalUri);

          // Thrown so the RuntimeException handler below shows the message as a toast and no task
          // is started.
          if (input == null) {
            throw new RuntimeException("Cannot convert uri to file path");
          }

          ReverseTask task =
              new ReverseTask(resultText, this, start, end, input, reverseOriginal ? PartChooser.ReversingMode.REVERSED_ORIGINAL
                  : PartChooser.ReversingMode.REVERSED);
          task.execute((Void) null);
        } catch (NumberFormatException e) {
          // NumberFormatException is a RuntimeException, so this handler must stay before the
          // general one or this message would never show.
          Toast.makeText(getApplicationContext(), "Incorrect start/end values", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
          Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      } else if (requestCode == 95) {
        Uri originalUri = data.getData();
        String input = FileHelper.getPathFromUri(getApplicationContext(), originalUri);

        if (input == null) {
          Toast.makeText(getApplicationContext(), "Cannot convert uri to file path", Toast.LENGTH_SHORT).show();
        } else {
          final String current = ".";
          // The waveform of a long file takes a while, so it is made off the main thread and only
          // shown on it.
          new Thread(new Runnable() {
            @Override
            public void run() {
              // If init fails, nothing is computed and no message appears; the quit in finally
              // runs only after a successful init.
              if (SoxLibManager.init(current, 1)) {
                try {
                  long start = System.nanoTime();

                  Double[] result = SoxLibManager.genWaveform(input, 1000);
                  // The boxed results are copied into a primitive array because
                  // WaveformView.setSamples takes double[].
                  final double[] samples = new double[result.length];
                  for (int i = 0; i < result.length; i++) {
                    samples[i] = result[i];
                  }

                  // Dividing elapsed nanoseconds by 1000000 gives whole milliseconds, e.g.
                  // 2750000000 ns becomes 2750 ms.
                  long time = (System.nanoTime() - start) / 1000000;
                  // Success is judged only by getting a non-empty result array.
                  final String msg = String.format(Locale.US, "Input: %s\nSuccessful?: %s\nTime: %d ms", input, result.length > 0, time);
                  Log.i("test", msg);

                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      resultText.setText(msg);
                      waveformView.setSamples(samples);
                    }
                  });
                } finally {
                  // Releases the SoX state even when genWaveform or the copy throws.
                  SoxLibManager.quit();
                }
              }
            }
          }).start();
        }
      } else if (requestCode == 96) {
        Uri originalUri = data.getData();
        String input = FileHelper.getPathFromUri(getApplicationContext(), originalUri);

        if (input == null) {
          Toast.makeText(getApplicationContext(), "Cannot convert uri to file path", Toast.LENGTH_SHORT).show();
        } else {
          // Uses the same "videopath" extra the gallery uses when it opens SoundPlayer.
          Intent intent = new Intent(this.getApplicationContext(), SoundPlayer.class);
          intent.putExtra("videopath", input);
          startActivityForResult(intent, 96);
        }
      }
    }

    // Reached for every result, including cancelled picks, which the branches above ignore.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_test);

    resultText = (TextView) findViewById(R.id.test_text);

    reverseButton = (Button) findViewById(R.id.test_rev);
    reverseButton.setOnClickListener(new ReverseClickListener(this));

    reverseOriginalButton = (Button) findViewById(R.id.test_revnor);
    reverseOriginalButton.setOnClickListener(new ReverseOriginalClickListener(this));

    waveformButton = (Button) findViewById(R.id.test_waveform);
    waveformButton.setOnClickListener(new WaveformClickListener(this));

    equalizerButton = (Button) findViewById(R.id.test_equalizer);
    equalizerButton.setOnClickListener(new EqualizerClickListener(this));

    startInput = (EditText) findViewById(R.id.test_start);
    endInput = (EditText) findViewById(R.id.test_end);

    waveformView = (WaveformView) findViewById(R.id.waveform_graph);

    FFmpegManager.ensureInstalled(this);
  }

  final void pickAudio(boolean reverseOriginal, int requestCode) {
    this.reverseOriginal = reverseOriginal;
    Intent pickIntent = new Intent();
    pickIntent.setType("audio/*");
    pickIntent.setAction(Intent.ACTION_GET_CONTENT);

    Intent chooserIntent = Intent.createChooser(pickIntent, "Select audio");
    startActivityForResult(chooserIntent, requestCode);
  }
}
