/*
 * Reverses a chosen time range of an audio file on a background thread, saves the result as an MP3
 * and reports it back to the UI. processAudio drives the work: reverseInParts trims and reverses
 * up to three chunks on their own threads through TrimReverseTask, then joins them last to first
 * with concatParts. For modes other than REVERSED, the reversed file is reversed a second time and
 * joined with the first result, in an order set by the mode. Progress read from SoxLibManager goes
 * through the pass listeners into publishProgress, and onProgressUpdate shows it on whichever
 * ProgressBar or TextView was given. onPostExecute passes the saved path and the succeeded flag,
 * both written during processAudio, to the listener and then drops the Context.
 */
package com.mobile.bizo.reversesound;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.bizo.common.AcraLogger;
import com.mobile.bizo.common.FileHelper;
import com.mobile.bizo.common.Log;
import com.mobile.bizo.videolibrary.FFmpegExecutionResult;
import com.mobile.bizo.videolibrary.FFmpegManager;
import com.mobile.bizo.videolibrary.VideoLibraryApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ReverseTask extends AsyncTask
{

    private Context context;
    private long startMs;
    private long endMs;
    private String inputPath;
    private ProgressBar progressBar;
    private TextView statusText;
    float progressStart;
    float progressEnd;
    float progressCap = 0.95F;
    private String outputPath;
    /**
     * Written on the background thread by processAudio and read in onPostExecute; it ends up true
     * only when a result file was actually saved.
     */
    private boolean succeeded;
    private ResultCallback listener;
    PartChooser.ReversingMode mode;
    private AcraLogger logger;

    /**
     * Setup shared by both public constructors, which each add one UI target afterwards.
     */
    private ReverseTask(Context context, long startTime, long endTime, String input, PartChooser.ReversingMode mode)
    {
        this.context = context;
        startMs = startTime;
        endMs = endTime;
        inputPath = input;
        this.mode = mode;
        logger = new AcraLogger("\nReverse_");
        logger.setMaxCustomDataLength(3500, 500);
    }

    /**
     * Only the status text is set here, so the progress bar stays null and onProgressUpdate skips
     * it unless setProgressBar is called.
     */
    public ReverseTask(TextView statusText, Context context, long startTime, long endTime, String input, PartChooser.ReversingMode mode)
    {
        this(context, startTime, endTime, input, mode);
        this.statusText = statusText;
    }

    public ReverseTask(ProgressBar progressBar, Context context, long startTime, long endTime, String input, PartChooser.ReversingMode mode)
    {
        this(context, startTime, endTime, input, mode);
        this.progressBar = progressBar;
    }

    public final void setProgressBar(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }


    public final void setListener(ResultCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Share of the progress bar taken by removing metadata before the passes. No such step runs
     * here, so it adds nothing.
     */
    final float getRemoveMetadataTime()
    {
        return 0F;
    }

    /**
     * Lets the pass listeners publish a total progress from 0 to 1.
     */
    final void publishProgress(float progress)
    {
        publishProgress(new Float[] { progress });
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // The params are ignored; the summary string returned here reaches onPostExecute as its
        // result.
        return processAudio();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        String summary = (String) result;
        if (statusText != null)
            statusText.setText(summary);
        if (listener != null)
        {
            // On failure outputPath is null, so the listener gets a null path together with false.
            listener.onResult(new ProcessResult(outputPath, succeeded));
        }

        if (!succeeded)
        {
            logger.sendReport(new RuntimeException("ReverseAsyncTask failed"));
        }
        // Releases the Context once the work is reported; processAudio needs it, so the task
        // cannot do its work again after this point.
        context = null;
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Object values[])
    {
        // The cast holds because publishProgress(float) always wraps its value in a Float array;
        // for example, 0.5 with a bar maximum of 100 sets the bar to 50.
        Float progress[] = (Float[])values;
        if(statusText != null)
            statusText.setText((new StringBuilder("Progress=")).append(progress[0] * 100F).append("%").toString());
        if(progressBar != null)
            progressBar.setProgress((int)(progress[0] * progressBar.getMax()));
        super.onProgressUpdate(values);
    }

    private String processAudio()
    {
        String summary = null;
        // These fixed working files in the app files directory are deleted in the finally block,
        // whatever the outcome.
        File revOut = new File(context.getFilesDir(), "reversed.mp3");
        File orgRevOut = new File(context.getFilesDir(), "normal.mp3");
        File concatOut = new File(context.getFilesDir(), "concat.mp3");
        File dir = new File(context.getFilesDir(), "tempDir");
        dir.mkdirs();
        String tempPath = dir.getAbsolutePath();
        // When init fails no audio is touched, and the summary and the crash report both record
        // it.
        if (SoxLibManager.init(tempPath, 3))
        {
            try
            {
                long audioLength = SoxLibManager.audioLengthMs(inputPath);
                Log.i("test", "audioLengthMs=" + audioLength);

                logger.putCustomData("pos info", "startMs=" + startMs + ", endMs=" + endMs + ", durationMs=" + audioLength);
                // A negative end means the range runs to the end of the audio, so the measured
                // length is used instead.
                if (endMs < 0L)
                    endMs = audioLength;

                long timeStart = System.nanoTime();

                succeeded = reverseInParts(inputPath, revOut.getAbsolutePath(), startMs, endMs, 3, "rev", new FirstPassProgressListener(this));
                File resultFile;
                if (succeeded)
                {
                    if(mode == PartChooser.ReversingMode.REVERSED)
                    {
                        resultFile = revOut;
                    }
                    else
                    {
                        // The first pass produced a clip of endMs - startMs milliseconds that
                        // starts at 0, so reversing it again restores forward order; for example,
                        // a 2000-8000 ms selection gives a 6000 ms clip, and this pass covers
                        // 0-6000.
                        succeeded = reverseInParts(revOut.getAbsolutePath(), orgRevOut.getAbsolutePath(), 0, endMs - startMs, 3, "revRev", new SecondPassProgressListener(this));

                        if (succeeded)
                        {

                            String tempConcatPath = concatOut.getAbsolutePath();
                            // REVERSED_ORIGINAL puts the reversed clip first; any other mode that
                            // reaches here puts the forward clip first.
                            succeeded = concatParts(mode == PartChooser.ReversingMode.REVERSED_ORIGINAL ? new String[] {
                                    revOut.getAbsolutePath(), orgRevOut.getAbsolutePath()
                            } : new String[] {
                                    orgRevOut.getAbsolutePath(), revOut.getAbsolutePath()
                            }, tempConcatPath, "revOrgConcat");
                        }

                        if(succeeded)
                        {
                            resultFile = concatOut;
                        }
                        else
                        {
                            resultFile = null;
                        }
                    }
                }
                else
                {
                    resultFile = null;
                }

                File savedFile;
                if(resultFile != null)
                {
                    String outName = "RevSound_" + new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss", Locale.US).format(new Date()).replace(':', '.') + ".mp3";
                    savedFile = new File(getExternalAppDir(context), outName);
                    // Saving tries the external app folder, then the public Music folder, then the
                    // internal app folder as a last resort.
                    boolean saveSuccess = copyFile(resultFile, savedFile);
                    // only files saved to a public location are announced to the media scanner
                    boolean savedPublicly = true;
                    if(!saveSuccess)
                    {
                        savedFile = new File(getMusicDir(), outName);
                        saveSuccess = copyFile(resultFile, savedFile);
                        if (!saveSuccess)
                        {
                            savedFile = new File(getInternalAppDir(context), outName);
                            saveSuccess = copyFile(resultFile, savedFile);
                            savedPublicly = false;
                        }
                    }
                    // The scan broadcast lets media apps see the new file.
                    if(saveSuccess && savedPublicly)
                    {
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(savedFile));
                        context.sendBroadcast(intent);
                    }
                    if(!saveSuccess)
                    {
                        savedFile = null;
                    }
                }
                else
                {
                    savedFile = null;
                }

                // succeeded is reset from the saving outcome, so a good reversal whose copy failed
                // still counts as a failure.
                if (savedFile != null)
                {
                    succeeded = true;
                    outputPath = savedFile.getAbsolutePath();
                }
                else
                {
                    succeeded = false;
                    outputPath = null;
                }
                // Forces the display to 100% whatever the last polled value was.
                publishProgress(1f);
                long time = System.nanoTime() - timeStart;

                long timeMs = time / 1000000L;
                summary = String.format(Locale.US, "Input: %s\nOutput: %s\nSuccessful?: %s\nTime: %d ms",
                        inputPath, outputPath, succeeded, timeMs);
                Log.i("test", summary);
            }
            finally
            {
                // Runs even if an exception escapes, so no intermediate files are left behind and
                // SoxLibManager.quit always follows a successful init.
                revOut.delete();
                orgRevOut.delete();
                concatOut.delete();
                SoundPreparationTask.clearPrepareDir(context);
                SoxLibManager.quit();
            }
        }
        else
        {
            summary = "Sox init failed";
            logger.putCustomData("sox init", "init failed");
        }
        return summary;
    }

    /**
     * Any IOException, including one from opening either file, is logged and turned into false,
     * which lets the caller move on to the next directory.
     */
    private static boolean copyFile(File source, File destination)
    {
        boolean copied;
        try
        {
            FileInputStream in = new FileInputStream(source);
            try
            {
                FileHelper.pipeStreams(in, new FileOutputStream(destination));
            }
            finally
            {
                in.close();
            }
            copied = true;
        }
        catch(IOException ioexception)
        {
            Log.e("test", "saving to gallery has failed");
            copied = false;
        }
        return copied;
    }

    /**
     * The range from startMs to endMs is split evenly among the worker threads, and the reversed
     * pieces are joined into dst; the result is true only if every part and the final join
     * succeed.
     */
    private boolean reverseInParts(String src, String dst, long startMs, long endMs, int parts, String tempRevName, ProgressListener progressListener)
    {
        long duration = -startMs + endMs;
        // Ranges shorter than three seconds are not split.
        if (duration < 3000L)
            parts = 1;
        File filesDir = context.getFilesDir();
        String tempFilePath = (new File(filesDir, "part%02d.mp3")).getAbsolutePath();
        Thread threads[] = new Thread[parts];
        Boolean results[] = new Boolean[parts];
        // Progress is reset so that the polling below starts from zero for this pass.
        SoxLibManager.resetProgress();
        for (int i = 0; i < parts; i++)
        {
            // For example, 1000-10000 ms in 3 parts gives the ranges 1000-4000, 4000-7000 and 7000-10000.
            long partLength = duration / parts;
            String partPath = String.format(Locale.US, tempFilePath, i);
            TrimReverseTask trimReverseTask = new TrimReverseTask(this, results, i, src, partPath, startMs + i * partLength, startMs + (i + 1) * partLength);
            threads[i] = new Thread(trimReverseTask);
            threads[i].start();
        }
        boolean success = true;
        try {
            // The parts are waited for in order, and the shared progress is reported every 20 ms
            // until each thread has finished; interruptions are ignored.
            for(int i = 0; i < parts; i++)
            {
                while(true)
                {
                    progressListener.onProgress(SoxLibManager.getProgress());
                    try
                    { Thread.sleep(20L); }
                    catch (InterruptedException e)
                    { }

                    if (!threads[i].isAlive())
                        break;
                }
                success &= results[i];
                logger.putCustomData("trimReverseResultPart" + i, "success=" + results[i]);
            }

            if(success)
            {
                // every part is reversed on its own, so the parts are joined last to first
                String tempOutFiles[] = new String[parts];
                for (int i = 0; i < parts; i++)
                {
                    // With three parts the join list is part02, part01, part00.
                    tempOutFiles[i] = String.format(Locale.US, tempFilePath, parts - i - 1);
                }
                success = concatParts(tempOutFiles, dst, tempRevName);
            }
        }
        finally
        {
            // The part files are deleted on every path, including failures.
            for(int i = 0; i < parts; i++)
            {
                new File(String.format(Locale.US, tempFilePath, i)).delete();
            }
        }
        return success;
    }

    /**
     * Writes the inputs in the given order to a list file, one "file '<path>'" line each, then has
     * FFmpeg join them into tempConcatPath; the return is true only on an FFmpeg SUCCESS result.
     */
    private boolean concatParts(String tempOutFiles[], String tempConcatPath, String logName)
    {
        File listFile = new File(context.getFilesDir(), "list.txt");
        BufferedWriter bufferedWriter = null;

        try
        {
            // FileWriter overwrites any list.txt left over from an earlier call.
            bufferedWriter = new BufferedWriter(new FileWriter(listFile));
            for(int i = 0; i < tempOutFiles.length; i++)
                bufferedWriter.write((new StringBuilder("file '")).append(tempOutFiles[i]).append("'\n").toString());

            bufferedWriter.flush();
        }
        catch(IOException e)
        {
            Log.e("test", "making list file has failed", e);
            logger.putCustomData(logName + "listCreation", "failed with exception" + e.getMessage());
            listFile.delete();
            return false;
        }
        finally
        {
            if(bufferedWriter != null)
                try
                {
                    bufferedWriter.close();
                }
                catch(IOException ignored)
                {}
        }

        FFmpegExecutionResult ffmpegResult = FFmpegCommands.buildConcatCommand(context, listFile, tempConcatPath, true, null);
        Log.i("test", "ffmpeg concat log:\n" + ffmpegResult.log);
        logger.putCustomData(logName + "concat", "log=" + ffmpegResult.log);
        // The list file is removed after both the success path and the failure path.
        listFile.delete();
        return ffmpegResult.getResult() == FFmpegManager.FFmpegResult.SUCCESS;
    }

    public static File getExternalAppDir(Context context)
    {
        String appName = ((VideoLibraryApp)context.getApplicationContext()).getAppName();
        // The folder is named after the app and sits at the root of external storage; the mkdirs
        // result is not checked, so an unwritable location only shows up when copyFile fails.
        File dir = new File(Environment.getExternalStorageDirectory(), appName);
        dir.mkdirs();
        return dir;
    }

    public static File getMusicDir()
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        return dir;
    }

    /**
     * This fallback folder lives inside app-private storage, which is why files saved here are not
     * announced to the media scanner.
     */
    public static File getInternalAppDir(Context context)
    {
        String appName = ((VideoLibraryApp)context.getApplicationContext()).getAppName();
        File dir = new File(context.getFilesDir(), appName);
        dir.mkdirs();
        return dir;
    }

    public static String getFilePrefix()
    {
        // The same prefix starts every saved file name built in processAudio.
        return "RevSound_";
    }

}
