package com.mobile.bizo.reversesound;

import android.content.Context;

import com.mobile.bizo.videolibrary.FFmpegExecutionResult;
import com.mobile.bizo.videolibrary.FFmpegLineListener;
import com.mobile.bizo.videolibrary.FFmpegManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class FFmpegCommands extends FFmpegManager {

  /**
   * Builds and runs an ffmpeg command that writes the audio of inputPath to tempAudioOutputPath,
   * from trimStart to trimEnd seconds; a null bound keeps that end of the input.
   */
  public static FFmpegExecutionResult buildTrimCommand(Context context, String inputPath, Float trimStart, Float trimEnd, String tempAudioOutputPath,
      boolean isHQ, Integer outputChannels, FFmpegLineListener customLineListener) {
    List<String> commands = new LinkedList<String>();

    // app:ffmpeg location
    commands.add(FFmpegManager.getFfmpegFile(context).getAbsolutePath());

    // overwrite output
    commands.add("-y");

    commands.add("-i");
    commands.add(inputPath);

    // no video
    commands.add("-vn");

    if (trimStart != null) {
      commands.add("-ss");
      commands.add(formatSeconds(trimStart));
    }
    if (trimEnd != null) {
      commands.add("-to");
      commands.add(formatSeconds(trimEnd));
    }

    // HQ copies the audio stream unchanged. Otherwise ffmpeg re-encodes to the default codec for
    // the output's extension.
    if (isHQ) {
      commands.add("-c:a");
      commands.add("copy");
    }
    if (outputChannels != null) {
      commands.add("-ac");
      commands.add(outputChannels.toString());
    }
    // "-strict -2" lets ffmpeg use encoders it marks as experimental.
    commands.add("-strict");
    commands.add("-2");
    
    // output file
    commands.add(tempAudioOutputPath);

    return FFmpegManager.execute(context, commands, customLineListener);
  }

  /**
   * Joins the files listed in the inputs file into one output, without re-encoding when copy is set.
   */
  public static FFmpegExecutionResult buildConcatCommand(Context context, File inputs, String output, boolean copy, FFmpegLineListener customLineListener) {
    List<String> commands = new LinkedList<String>();

    // app:ffmpeg location
    commands.add(FFmpegManager.getFfmpegFile(context).getAbsolutePath());

    // overwrite output
    commands.add("-y");

    // input list
    commands.add("-safe");
    // "-safe 0" lets the concat list hold absolute paths.
    commands.add("0");
    commands.add("-f");
    commands.add("concat");
    commands.add("-i");
    commands.add(inputs.getAbsolutePath());

    // Stream copy requires all listed files to share the same audio codec and parameters.
    if (copy) {
      commands.add("-c:a");
      commands.add("copy");
    }
    commands.add("-strict");
    commands.add("-2");

    // output file
    commands.add(output);

    return FFmpegManager.execute(context, commands, customLineListener);
  }

}
