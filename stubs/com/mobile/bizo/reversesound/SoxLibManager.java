// Stand-in for the native SoX library behind SoxLibManager: the work is handed to Debian's sox and soxi programs.
package com.mobile.bizo.reversesound;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class SoxLibManager {
    private static final String SOX = "sox";
    private static final String SOXI = "soxi";

    /** Folder for sox's temporary files; set by init. */
    private static volatile String tempDir;
    private static int partsStarted;
    private static int partsDone;

    private SoxLibManager() {
    }

    /** Nothing to load: sox runs as a separate program. */
    public static void loadNativeLibraries() {
    }

    /**
     * True when sox can run. Each part runs as its own sox process, so the thread count needs no set-up.
     */
    public static boolean init(String tempPath, int threads) {
        tempDir = tempPath;
        return run(List.of(SOX, "--version")) == 0;
    }

    public static void quit() {
        tempDir = null;
    }

    /** Length in ms as soxi reads it, or -1 when the file can't be read. */
    public static long audioLengthMs(String path) {
        try {
            Process process = start(List.of(SOXI, "-D", path));
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            if (process.waitFor() != 0 || line == null) {
                return -1;
            }
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The file's peak amplitudes, 0..1, in count equal buckets; empty when the file can't be read.
     */
    public static Double[] genWaveform(String path, int count) {
        // peaks[i] is the largest |sample| of block i. When the array fills, neighbouring blocks are merged, so a
        // long file needs little memory and there are still at least count blocks to share out.
        int[] peaks = new int[Math.max(2 * count, 1 << 16)];
        int blocks = 0;
        int blockSize = 1;
        int inBlock = 0;
        int peak = 0;
        try {
            Process process = start(List.of(SOX, path, "-t", "raw", "-e", "signed-integer", "-b", "16", "-c", "1",
                    "-B", "-"));
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(process.getInputStream()))) {
                while (true) {
                    int sample;
                    try {
                        sample = Math.abs(in.readShort());
                    } catch (EOFException e) {
                        break;
                    }
                    peak = Math.max(peak, sample);
                    if (++inBlock == blockSize) {
                        peaks[blocks++] = peak;
                        peak = 0;
                        inBlock = 0;
                        if (blocks == peaks.length) {
                            for (int i = 0; i < blocks / 2; i++) {
                                peaks[i] = Math.max(peaks[2 * i], peaks[2 * i + 1]);
                            }
                            blocks /= 2;
                            blockSize *= 2;
                        }
                    }
                }
            }
            if (process.waitFor() != 0) {
                return new Double[0];
            }
        } catch (IOException | InterruptedException e) {
            return new Double[0];
        }
        if (inBlock > 0) {
            peaks[blocks++] = peak;
        }
        if (blocks == 0) {
            return new Double[0];
        }
        Double[] result = new Double[count];
        for (int b = 0; b < count; b++) {
            int from = (int) ((long) b * blocks / count);
            int to = Math.max(from + 1, (int) ((long) (b + 1) * blocks / count));
            int max = 0;
            for (int i = from; i < to; i++) {
                max = Math.max(max, peaks[i]);
            }
            result[b] = max / 32768.0;
        }
        return result;
    }

    /**
     * Writes the [startMs, endMs) part of the input, reversed, to outputPath (format from its extension). The index
     * names the part; progress counts parts, so it is not needed here.
     */
    public static boolean trimReverse(String inputPath, String outputPath, long startMs, long endMs, int index) {
        synchronized (SoxLibManager.class) {
            partsStarted++;
        }
        try {
            List<String> command = new ArrayList<>();
            command.add(SOX);
            String temp = tempDir;
            if (temp != null) {
                Collections.addAll(command, "--temp", temp);
            }
            Collections.addAll(command, inputPath, outputPath, "trim", seconds(startMs), "=" + seconds(endMs),
                    "reverse");
            return run(command) == 0 && new File(outputPath).length() > 0;
        } finally {
            synchronized (SoxLibManager.class) {
                partsDone++;
            }
        }
    }

    public static synchronized void resetProgress() {
        partsStarted = 0;
        partsDone = 0;
    }

    /** Share of the parts started since resetProgress that are done, 0..1. */
    public static synchronized float getProgress() {
        return partsStarted == 0 ? 0f : Math.min(1f, (float) partsDone / partsStarted);
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private static Process start(List<String> command) throws IOException {
        return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    /** The program's exit code, or -1 when it can't run. */
    private static int run(List<String> command) {
        try {
            return new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
