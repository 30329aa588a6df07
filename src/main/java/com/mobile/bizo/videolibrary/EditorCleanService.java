/*
 * Cleans up after the editor on an IntentService worker thread: kills the FFmpeg process ids
 * gathered in FFmpegManager.activePids and deletes the processing temp directory by running rm
 * -rf.
 */
package com.mobile.bizo.videolibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.mobile.bizo.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EditorCleanService extends IntentService {

    public EditorCleanService() {
        super("EditorCleanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing intent or extra gives -1, and cleanup is skipped only when the given pid
        // equals EditorTask.getProcessId for this process.
        int editorPid = intent != null ? intent.getIntExtra("editorPid", -1) : -1;
        if (editorPid != EditorTask.getProcessId(this)) {
            // Saved pids are merged in before the kill and cleared only after cleanup.
            FFmpegManager.activePids.addAll(FFmpegManager.getSavedPids(this));
            cleanTempDirectory(this);
            FFmpegManager.clearSavedPids(this);
        }
    }

    public static boolean cleanTempDirectory(Context context) {
        for (Integer pid : (Set<Integer>) FFmpegManager.activePids)
            android.os.Process.killProcess(pid);
        File tempDirectory = android.support.c.a.AppFolders.getProcessingTempDir(context);
        List<String> args = new ArrayList<>();
        args.add("rm");
        args.add("-rf");
        args.add(tempDirectory.getAbsolutePath());
        int exitValue = -1;
        Process process = null;
        try {
            process = new ProcessBuilder(args).start();
            // Blocks until rm exits; only exit code 0 gives true, and any exception leaves -1, so
            // the result is false.
            exitValue = process.waitFor();
        } catch (Exception e) {
            Log.e("EditorCleanService", "deleting InternalProcessingTempDirectory failed", e);
        } finally {
            try {
                process.destroy();
            } catch(Exception ex) {
            }
        }
        return exitValue == 0;
    }

}
