/*
 * Installs an ffmpeg executable from the app's raw resources and runs it as a child process,
 * building argument lists for probing, copying, frame and audio extraction, encoding and
 * concatenation. Each public operation passes its arguments to execute, which first calls
 * prepareFfmpeg to install the binary if the file is missing, then calls runProcess. runProcess
 * records the child's pid in the static activePids set and in shared preferences under "pid_" keys
 * until the process ends, and reads its error stream on a worker thread. getVideoInfo parses that
 * captured log with regular expressions into a VideoInfo.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.mobile.bizo.reversesound.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegManager {
	private static final String LOG_TAG = "FFmpegManager";
	private static final String FFMPEG_PROCESS_PID_PREFIX = "pid_";
	private static final String FFMPEG_VERSION_KEY = "version";
	private static final String FFMPEG_PREFERENCES_NAME = "ffmpeg_preferences";
    private static final String FFMPEG_EXEC_NAME_KEY = "name";
    private static final String FFMPEG_DOWNLOAD_EXEC_NAME = "ffmpeg_downloaded";

    /**
     * When true, runProcess returns at once with exit code -1 and the message "FFmpegManager
     * disabled" without starting a process, so isWorking fails and execute reports
     * OPERATION_ERROR.
     */
    public static boolean disabled = false;
    /**
     * Raw resource whose first line holds an integer version; prepareFfmpeg compares it with the
     * version stored in preferences.
     */
    private static int versionResId = R.raw.version_ffmpeg;
	
    /**
     * Pids of running child processes, mirrored into preferences so getSavedPids can still report
     * them when this in-memory set is empty; the synchronized wrapper locks each add and remove
     * from concurrent runProcess calls.
     */
    public static Set activePids = Collections.synchronizedSet(new HashSet());

    /**
     * Each constant holds two ordered lists of raw resource ids, non-PIE builds first and PIE
     * builds second; every constant here has an empty non-PIE list. X86 tries x86, then x86_noasm,
     * then the armv7 build, while UNKNOWN tries the armv7 build first.
     */
    public enum Architecture
    {
        ARM(new Integer[]{}, new Integer[] { R.raw.ffmpeg_armv7_pie }),
        X86(new Integer[]{}, new Integer[] { R.raw.ffmpeg_x86, R.raw.ffmpeg_x86_noasm, R.raw.ffmpeg_armv7_pie}),
        MIPS(new Integer[] { }, new Integer[] { R.raw.ffmpeg_armv7_pie }),
        UNKNOWN(new Integer[] { }, new Integer[] { R.raw.ffmpeg_armv7_pie, R.raw.ffmpeg_x86, R.raw.ffmpeg_x86_noasm});

        public final List ffmpegResIds;
        public final List ffmpegPieResIds;

        Architecture(Integer[] ffmpegResIds, Integer[] ffmpegPieResIds) {
            // Arrays.asList gives fixed-size lists; prepareFfmpeg copies one into a new ArrayList
            // before calling addAll, so these lists are never modified.
            this.ffmpegResIds = Arrays.asList(ffmpegResIds);
            this.ffmpegPieResIds = Arrays.asList(ffmpegPieResIds);
        }
    }

    /**
     * Called from runProcess's finally block; commit writes synchronously, and a pid of -1 from
     * failed reflection simply removes nothing.
     */
    private static void removePid(Context activity, int pid) {
    	activePids.remove(pid);
    	activity.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(FFMPEG_PROCESS_PID_PREFIX + pid).commit();
    }
    
	/**
	 * Collects every preference key starting with "pid_" and parses its suffix, so "pid_1234"
	 * yields 1234; a key with a non-numeric suffix is logged and skipped.
	 */
	public static Set getSavedPids(Context context) {
		Set result = new HashSet();
		for(String key : context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).getAll().keySet()) {
			if(key.startsWith(FFMPEG_PROCESS_PID_PREFIX)) {
				try {
					result.add(Integer.parseInt(key.substring(FFMPEG_PROCESS_PID_PREFIX.length())));
				} catch (NumberFormatException e) {
					Log.e(LOG_TAG, "parsing saved pid failed, key=" + key);
				}
			}
		}
    	return result;
    }
    
	public static void clearSavedPids(Context context) {
		activePids.clear();
    	SharedPreferences.Editor editor = context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		// Removals are queued on one editor and written together by the single commit below;
		// non-pid keys such as the version and name are kept.
		for(String key : new HashSet<String>(context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).getAll().keySet())) {
			if(key.startsWith(FFMPEG_PROCESS_PID_PREFIX)) {
				editor.remove(key);
			}
		}
		editor.commit();
    }

	/**
	 * Adapts a progress listener into the line listener the command methods accept, through
	 * FFmpegProgressParser.
	 */
	public static FFmpegLineListener wrapCallback(FFmpegProgressListener callback) {
		return new FFmpegProgressParser(callback);
	}

    /**
     * Forces a version check: an existing binary is kept only if it answers "-version" with exit
     * code 0 and its stored version is at least the APK's.
     */
    public static FFmpegResult ensureInstalled(Context context) {
        return prepareFfmpeg(context, true);
    }

	/**
	 * With updateVersion false, as execute calls it, an existing file is accepted on existence
	 * alone. Returns INSTALL_ERROR when a resource copy fails, and ARCHITECTURE_NOT_SUPPORTED when
	 * neither a candidate nor the download works.
	 */
	private static FFmpegResult prepareFfmpeg(Context context, boolean updateVersion) {
		File ffmpegFile = getFfmpegFile(context);
		
		boolean ffmpegInstalled = ffmpegFile.exists();
		if(ffmpegInstalled) {
            if(!updateVersion) {
                return FFmpegResult.SUCCESS;
            } else if(isWorking(context) && context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(FFMPEG_VERSION_KEY, 0) >= readApkVersion(context)) {
                return FFmpegResult.SUCCESS;
            }
        }

        Architecture arch;
        {
            // Matching is by prefix on the lowercased value: "armv7l" gives ARM and "i686" gives
            // X86, while "aarch64" does not start with "arm" and falls to UNKNOWN.
            String osArch = System.getProperty("os.arch").toLowerCase(Locale.US);
            Log.i(LOG_TAG, "os.arch=" + osArch);
            if (osArch.startsWith("arm")) {
                arch = Architecture.ARM;
            } else if (osArch.startsWith("i686") || osArch.startsWith("x86") || osArch.startsWith("i386")) {
                arch = Architecture.X86;
            } else if (osArch.startsWith("mips")) {
                arch = Architecture.MIPS;
            } else {
                arch = Architecture.UNKNOWN;
            }
        }

        // Try the preferred executables first, then fall back to the remaining ones
        boolean pieSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        // PIE binaries need API 16 (Jelly Bean) or later, so that list comes first there. Example:
        // X86 on API 21 gives [x86, x86_noasm, armv7_pie] followed by the empty non-PIE list.
        List resourceIds = new ArrayList(pieSupported ? arch.ffmpegPieResIds : arch.ffmpegResIds);
        resourceIds.addAll(pieSupported ? arch.ffmpegResIds : arch.ffmpegPieResIds);

        // Every candidate overwrites the same file, so one that fails "-version" is replaced by
        // the next. A failed copy returns at once without trying the remaining candidates or the
        // download.
        for(Integer ffmpegResId : (List<Integer>)resourceIds) {
            boolean copyResult = copyRawResource(context, ffmpegResId, ffmpegFile);
			if (copyResult) {
                if(isWorking(context)) {
                    // The version is saved only once a copied binary actually runs, so a later
                    // ensureInstalled does not keep a broken one.
                    saveVersion(context, readApkVersion(context));
                    try {
                        // Stores the resource entry name, for example "ffmpeg_x86_noasm". A
                        // NotFoundException is ignored, so SUCCESS is still returned without a
                        // saved name.
                        saveName(context, context.getResources().getResourceEntryName(ffmpegResId));
                    } catch(Resources.NotFoundException e) {

                    }
                    return FFmpegResult.SUCCESS;
                }
			} else {
				return FFmpegResult.INSTALL_ERROR;
			}
        }

		// Removes the last non-working copy before downloading. If the download fails, the file is
		// deleted again so execute's existence check cannot accept it.
		ffmpegFile.delete();
        // The downloader receives the target file and an FFmpegAvailabilityChecker; a true result
        // counts as a working install and is recorded under the name "ffmpeg_downloaded".
        if(FfmpegDownloader.getInstance().install(context, ffmpegFile, new FFmpegAvailabilityChecker(context))) {
            saveVersion(context, readApkVersion(context));
            saveName(context, FFMPEG_DOWNLOAD_EXEC_NAME);
            return FFmpegResult.SUCCESS;
        } else {
            ffmpegFile.delete();
        	return FFmpegResult.ARCHITECTURE_NOT_SUPPORTED;
        }
	}

    /**
     * Uses apply, which writes asynchronously, unlike the pid methods, which use commit.
     */
    private static void saveVersion(Context context, int version) {
    	context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(FFMPEG_VERSION_KEY, version).apply();
    }

    private static void saveName(Context context, String name) {
        context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(FFMPEG_EXEC_NAME_KEY, name).apply();
    }
    
    /**
     * Parses the first line of the version resource. Any exception, such as an empty file where
     * readLine returns null and parseInt throws, yields 0. If openRawResource throws, in stays
     * null and the resulting exception from close is swallowed.
     */
    private static int readApkVersion(Context context) {
    	InputStream in = null;
		try {
			in = context.getResources().openRawResource(versionResId);
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			return Integer.parseInt(r.readLine());
		} catch (Exception e) {
			Log.e(LOG_TAG, "readApkFFmpegVersion exception", e);
			return 0;
		} finally {
			try {
				in.close();
			} catch(Exception e2) {
				//Ignore
			}
		}
    }
    
    /**
     * FileOutputStream truncates any existing binary. The method returns false only on
     * IOException, after deleting the partial output.
     */
    private static boolean copyRawResource(Context context, int resourceId, File outputFile) {
    	InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(resourceId);
            out = new FileOutputStream(outputFile);
            copyStream(in, out);
        } catch (IOException e) {
            // A partial copy would pass execute's exists check, so it is removed.
            outputFile.delete();
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // Ignore errors here
            }
            try {
                out.close();
            } catch (Exception e) {
                // Ignore errors here
            }
        }
        // Marks the file executable so ProcessBuilder can launch it.
        outputFile.setExecutable(true);
        return true;
	}
	/**
	 * A missing or empty file has length 0 and is rejected without starting a process. runProcess
	 * is called directly rather than execute, so prepareFfmpeg is not re-entered during
	 * installation.
	 */
	protected static boolean isWorking(Context context) {
		File ffmpegFile = getFfmpegFile(context);
		if(ffmpegFile.length() == 0) {
			return false;
		}
		List args = new LinkedList();
		args.add(ffmpegFile.getAbsolutePath());
		args.add("-version");
		FFmpegExecutionResult result = runProcess(context, args, null);
		return result.exitCode == 0;
    }
    

    /**
     * Copies through a 10 KB buffer until read returns -1 at end of stream.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 1024 * 10;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
    
    /**
     * Fixed path, filesDir/ffmpeg, shared by installation, the checks and every command.
     */
    protected static File getFfmpegFile(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, "ffmpeg");
    }
    
	/**
	 * Locale.US keeps '.' as the decimal separator; 2.5f becomes "2.5000". It is also used for fps
	 * and bitrate values.
	 */
	protected static String formatSeconds(float seconds) {    	
        return String.format(Locale.US, "%.4f", seconds);
    }

	/**
	 * Succeeds only if the binary accepts the option with exit code 0. It does not install first,
	 * so a missing binary makes the start fail with exit code 31 and the method returns false.
	 */
	public static boolean supportsNoAutorotate(Context context) {
		List args = new LinkedList();
		args.add(getFfmpegFile(context).getAbsolutePath());
		args.add("-noautorotate");
		args.add("-version");
		FFmpegExecutionResult result = runProcess(context, args, null);
		return result.exitCode == 0;
	}
    
	/**
	 * With an input and no output file, ffmpeg prints the stream summary to stderr and exits
	 * nonzero, so execute reports OPERATION_ERROR. The log is parsed anyway, and the result is
	 * upgraded to SUCCESS once data is set.
	 */
	public static FFmpegExecutionResult getVideoInfo(Context activity, String location) {
		List args = new LinkedList();
		args.add(getFfmpegFile(activity).getAbsolutePath());
        args.add("-hide_banner");
		args.add("-i");
		args.add(location);
		FFmpegExecutionResult result = execute(activity, args, null);
		
		if(result.log != null) try {
			Pattern videoPattern = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Video"); // Stream #0:1[0x2](eng): Video: rawvideo ...
			Pattern audioPattern = Pattern.compile("\\s*Stream #\\d+:\\d+(\\[\\w+\\])?(\\(\\w+\\)\\s*)*:\\s*Audio"); // Stream #0:1[0x2](eng): Audio: aac ...
			Pattern resolutionPattern = Pattern.compile(",\\s*(\\d+)x(\\d+)\\s*"); // Stream #0:0: key: value, 352x288, key: value
            Pattern rotatePattern = Pattern.compile("\\s*rotate\\s*:\\s*(\\-?\\d+)"); // rotate          : 270
			Pattern durationPattern = Pattern.compile("\\s*Duration:\\s*(\\d+):(\\d+):(\\d+)(\\.\\d+)?,"); // Duration: 00:00:25.48, start: 0.000000, bitrate: 429 kb/s
			Pattern startPattern = Pattern.compile("\\s*start:\\s*(-)?([0-9]+(\\.[0-9]+))"); // Duration: 00:00:25.48, start: 0.000000, bitrate: 429 kb/s

			// Splits on both \n and \r\n line endings.
			String[] resultLines = result.log.split("\\r?\\n");
			Point resolution = null;
			Integer rotate = null;
			Float duration = null;
			Float audioStart = null;
			boolean videoFound = false;
			boolean audioFound = false;
			// The continue statements let each line feed at most one field. Only the first
			// Duration line, the first video stream and the first rotate value are taken.
			for(String line : resultLines) {
				if(duration == null) {
					Matcher durationMatcher = durationPattern.matcher(line);
					if(durationMatcher.find()) {
						int durationHour = Integer.parseInt(durationMatcher.group(1));
						int durationMinutes = Integer.parseInt(durationMatcher.group(2));
						int durationSeconds = Integer.parseInt(durationMatcher.group(3));
						float durationDecimal = 0;
						if(durationMatcher.group(4) != null) {
							durationDecimal = Float.parseFloat(durationMatcher.group(4));
						}
						// "Duration: 01:02:03.5," gives (1*60+2)*60+3+0.5 = 3723.5 seconds;
						// "00:00:25.48" gives 25.48.
						duration = (durationHour * 60 + durationMinutes) * 60 + durationSeconds + durationDecimal;
						
						Matcher startMatcher = startPattern.matcher(line);
						// Read from the same line as the duration. The pattern requires a
						// fractional part, so "start: 0" leaves audioStart null, while "start:
						// -0.023" gives -0.023.
						if(startMatcher.find()) {
							float audioStartVal = Float.parseFloat(startMatcher.group(2));
							audioStart = (startMatcher.group(1) != null ? -1 : 1) * audioStartVal;
						}
						continue;
					}
				}
				if (!videoFound) {
					Matcher videoMatcher = videoPattern.matcher(line);
					if(videoMatcher.find()) {
						videoFound = true;
						
						// Takes the first ", WxH" on the video stream line, so ", 352x288" gives
						// Point(352, 288). The bracketed "[0x2]" id is preceded by '[', not a
						// comma, so it is not matched.
						Matcher resolutionMatcher = resolutionPattern.matcher(line);
						if(resolutionMatcher.find()) {
							int width = Integer.parseInt(resolutionMatcher.group(1));
							int height = Integer.parseInt(resolutionMatcher.group(2));
							resolution = new Point(width, height);
						}
						continue;
					}
				}
				if (rotate == null) {
                    Matcher rotateMatcher = rotatePattern.matcher(line);
                    if (rotateMatcher.find()) {
                        // Taken from stream metadata such as "rotate : 270"; negative values are
                        // allowed, and the value defaults to 0 when no rotate line exists.
                        rotate = Integer.parseInt(rotateMatcher.group(1));
                        continue;
                    }
                }
				if(!audioFound) {
					Matcher audioMatcher = audioPattern.matcher(line);
					if(audioMatcher.find()) {
						audioFound = true;
					}
				}
			}
			// Resolution, duration and audioStart stay null when their lines are absent.
			result.setData(new VideoInfo(resolution, rotate != null ? rotate : 0, duration, audioStart, audioFound));
		} catch (Exception e) {
			//If anything fails, the result data stays null
			Log.e(LOG_TAG, "extractVideoInfo exception", e);
		}
		if(result.data != null) {
			result.result = FFmpegResult.SUCCESS;
		}
		return result;
	}

	/**
	 * Overwrites the output (-y), copies the video stream without re-encoding, drops audio (-an)
	 * and passes "-strict -2" so experimental codecs are allowed.
	 */
	public static FFmpegExecutionResult copyVideoStream(Context context, String inputFile, String outputFile, FFmpegLineListener progressCallback) {
		List args = new LinkedList();
		args.add(getFfmpegFile(context).getAbsolutePath());
		args.add("-y");
        args.add("-i"); args.add(inputFile);
        args.add("-c:v"); args.add("copy"); 
        args.add("-an");
		args.add("-strict"); args.add("-2");
		args.add(outputFile);
		return execute(context, args, progressCallback);
	}

    /**
     * Placing -ss before -i seeks on the input. The scale filter is added only when either
     * dimension is not -1, for example width 640 and height -1 gives "scale=640:-1". The prefix is
     * appended to outputDir unchanged as the output path.
     */
    public static FFmpegExecutionResult extractFrames(Context context, String inputFile, float startTime, float duration, float fps, int width, int height, File outputDir, String prefix, boolean noAutorotate, FFmpegLineListener progressCallback) {
		List args = new LinkedList();
		args.add(getFfmpegFile(context).getAbsolutePath());
		args.add("-y");
        if(noAutorotate) {
            args.add("-noautorotate");
        }
        args.add("-threads"); args.add("1");
		args.add("-ss"); args.add(formatSeconds(startTime));
		args.add("-i"); args.add(inputFile);
		args.add("-t"); args.add(formatSeconds(duration));
		args.add("-r"); args.add(formatSeconds(fps));
		args.add("-q:v"); args.add("4");
		if(width != -1 || height != -1) {
			args.add("-vf");
			args.add(String.format(Locale.US, "scale=%d:%d", width, height));			
			args.add("-sws_flags");
			args.add("bilinear");
		}
		args.add(new File(outputDir, prefix).getAbsolutePath());
		return execute(context, args, progressCallback);
	}

	public static FFmpegExecutionResult extractAudio(Context context, String inputFile, float startTime, float duration, String outputFile, int sampleRate, FFmpegLineListener progressCallback) {
        // Boxed from primitive floats, these are never null, so -ss and -t are always added before
        // -i and apply to the input.
        Float startTimeValue = startTime;
        Float durationValue = duration;
        List args = new LinkedList();
        args.add(getFfmpegFile(context).getAbsolutePath());
        args.add("-y");
        if(startTimeValue != null) {
        	args.add("-ss"); args.add(formatSeconds(startTimeValue));
        }
        if(durationValue != null) {
        	args.add("-t"); args.add(formatSeconds(durationValue));
        }
        args.add("-i"); args.add(inputFile);
        args.add("-vn");
        // A sample rate of 0 or less leaves out -ar, so ffmpeg keeps its default rate.
        if(sampleRate > 0) {
        	args.add("-ar"); args.add(String.valueOf(sampleRate));
        }
        args.add("-strict"); args.add("-2");
        args.add(outputFile);
        return execute(context, args, progressCallback);
	}
    
    /**
     * Installs the binary only if it is missing, with no version check. On failure it returns a
     * synthetic result with exit code 1 carrying the install status; otherwise exit code 0 maps to
     * SUCCESS and anything else to OPERATION_ERROR.
     */
    protected static FFmpegExecutionResult execute(Context context, List args, FFmpegLineListener listener) {
		FFmpegResult result = prepareFfmpeg(context, false);
		if(result != FFmpegResult.SUCCESS) {
			return new FFmpegExecutionResult(args, "", 0, 1, result);
		}
		
		FFmpegExecutionResult executionResult = runProcess(context, args, listener);
		executionResult.setResult(executionResult.exitCode == 0 ? FFmpegResult.SUCCESS : FFmpegResult.OPERATION_ERROR);
		return executionResult;
	}

    /**
     * Exit codes outside ffmpeg's own: -1 when disabled, 31 when the process cannot start, and 15
     * left in place if the wait is interrupted.
     */
    private static FFmpegExecutionResult runProcess(Context context, List args, FFmpegLineListener listener) {
		if (disabled) {
			return new FFmpegExecutionResult(args, "FFmpegManager disabled", 0, -1);
		}
        int exitCode = 15;
        
		StringBuilder mErrorString = new StringBuilder();
		final long starttime = System.nanoTime();
		ProcessBuilder pb = new ProcessBuilder(args);
		Process process = null;
        try {
			process = pb.start();
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException starting process", e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return new FFmpegExecutionResult(args, sw.toString(), 0, 31);
		}
        // The pid is recorded only when reflection yields a positive value, and commit writes it
        // before the reader thread starts.
        final int pid = (int) getProcessPid(process);
        if(pid > 0) {
        	activePids.add(pid);
    		context.getSharedPreferences(FFMPEG_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(FFMPEG_PROCESS_PID_PREFIX + pid, true).commit();
        }
        // Joining the reader thread after waitFor ensures everything it appended to mErrorString
        // is present before the log is built.
        FFmpegErrorStreamReader worker = new FFmpegErrorStreamReader(process, listener, mErrorString);
		Thread workerThread = new Thread(worker);
		workerThread.start();
		try {
			exitCode = process.waitFor();
			workerThread.join();
        } catch (InterruptedException ie) {
            Log.e(LOG_TAG, "Process interrupted!", ie);
        } finally {
        	// Runs even after an interrupt, so the pid entry is always cleared and the process
        	// destroyed.
        	removePid(context, pid);
			process.destroy();
        }
        final String errorString = mErrorString.toString();
        final long endtime = System.nanoTime();
        // Elapsed nanoseconds become seconds, so 2,500,000,000 ns gives 2.5.
        final float time = (endtime - starttime)/1000000000.0f;

        return new FFmpegExecutionResult(args, errorString, time, exitCode);
    }

	/**
	 * Reads the private "pid" field of the runtime's Process class; Field.getLong widens an int
	 * field. Any exception, such as a missing field or denied access, yields -1.
	 */
	private static synchronized long getProcessPid(Process process) {
	    long pid = -1;
	
	    try {
	        Field f = process.getClass().getDeclaredField("pid");
	        f.setAccessible(true);
	        pid = f.getLong(process);
	        f.setAccessible(false);
	    } catch (Exception e) {
	        pid = -1;
	    }
	    return pid;
	}
    
	/**
	 * inputPath is passed to -i with -start_number set to the first frame index; video is encoded
	 * as mpeg4, and bitrate 1200 becomes "1200.0000k".
	 */
	public static FFmpegExecutionResult encodeVideo(Context context, String inputPath, int firstFrame, String outputFile, float fps, int bitrate, FFmpegLineListener progressCallback) {
		List args = new LinkedList();
		args.add(getFfmpegFile(context).getAbsolutePath());
		args.add("-y");
		args.add("-threads"); args.add("1");
		args.add("-start_number"); args.add(String.valueOf(firstFrame));
		args.add("-i"); args.add(inputPath);
        args.add("-c:v"); args.add("mpeg4");
        args.add("-r"); args.add(formatSeconds(fps));
        args.add("-b:v"); args.add(formatSeconds(bitrate) + "k");
		args.add(outputFile);
		return execute(context, args, progressCallback);    	
	}

	/**
	 * The concat demuxer reads listFile, and "-safe 0" lets it accept absolute paths. An optional
	 * second input is encoded to AAC at 92k while video is copied. A nonzero rotate, such as 90,
	 * is written as "rotate=90" metadata on the first video stream.
	 */
	public static FFmpegExecutionResult concatVideos(Context context, File listFile, File audioFile, int rotate, String outputPath, FFmpegLineListener progressCallback) {
		List args = new LinkedList();
		args.add(getFfmpegFile(context).getAbsolutePath());
		args.add("-y");
		args.add("-safe"); args.add("0");
		args.add("-f"); args.add("concat");
        args.add("-i"); args.add(listFile.getAbsolutePath());
        if(audioFile != null) {
            args.add("-i"); args.add(audioFile.getAbsolutePath());
            args.add("-strict"); args.add("-2");
            args.add("-c:a"); args.add("aac");
            args.add("-b:a"); args.add("92k");
        }
        args.add("-c:v"); args.add("copy");
        if(rotate != 0) {
            args.add("-metadata:s:v:0"); args.add(String.format(Locale.US, "rotate=%d", rotate));
        }
		args.add(outputPath);
		return execute(context, args, progressCallback);
	}

	/**
	 * Status of installing or running FFmpeg.
	 */
	public enum FFmpegResult {
		/**
		 * INSTALL_ERROR comes from a failed resource copy, ARCHITECTURE_NOT_SUPPORTED from a
		 * failed download after all candidates, and OPERATION_ERROR from a nonzero exit in
		 * execute.
		 */
		SUCCESS, INSTALL_ERROR, ARCHITECTURE_NOT_SUPPORTED, OPERATION_ERROR
	}
}
