/*
 * Checks how a TaskManager passes one SoundPreparationTask's progress and result to its listener,
 * both while it stays attached and across a detach followed by a new attach. Each test runs the
 * task on a one-second 440 Hz tone that sox writes into a temporary folder. It then idles the
 * Robolectric main looper so that work posted back to the main thread is delivered. A Recorder
 * logs progress values and results in the order they arrive, so comparing it with a list checks
 * both the entries and their sequence.
 */
package com.mobile.bizo.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mobile.bizo.reversesound.SoundInfo;
import com.mobile.bizo.reversesound.SoundPreparationTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private SoundPreparationTask task;

    /** What the listener was told: progress values and results, in order. */
    private static class Recorder extends ArrayList<Object> implements TaskListener {
        @Override
        public void onMovieLoaded(TaskResult result) { add(result); }

        @Override
        public void onProgress(String progressMsg, Integer value) { add(value); }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File sound = new File(folder.getRoot(), "tone.wav");
        // The host must have sox, and a non-zero exit fails setup before any task is built.
        assertEquals(0, new ProcessBuilder("sox", "-n", sound.getPath(), "synth", "1", "sine", "440").start().waitFor());
        task = new SoundPreparationTask(activity, sound.getPath());
    }

    @Test
    public void attachedTaskShowsProgressAndDeliversItsResultOnce() throws Exception {
        Recorder listener = new Recorder();
        TaskManager manager = new TaskManager(activity, listener);
        manager.execute(task);
        // Execute must report progress 0 at once, before any background work has finished.
        assertEquals(List.of(0), listener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Up to 1200 rounds of 50 ms, about 60 s, for the background work; the loop ends as soon
        // as the result arrives as the second entry.
        for (int i = 0; i < 1200 && listener.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs anything posted along with the result before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, listener.size());
        // The tone lasts 1 s, so the prepared SoundInfo must report 1000 ms.
        assertEquals(1000, ((SoundInfo) ((TaskResult) listener.get(1)).getData()).durationMs);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the result is delivered, detach has no task left to hand on.
        assertNull(manager.detach());
    }

    @Test
    public void taskFinishingWhileDetachedKeepsItsResultForTheNextAttachOnly() throws Exception {
        Recorder first = new Recorder();
        TaskManager manager = new TaskManager(activity, first);
        manager.execute(task);
        ListenableTask kept = manager.detach();
        // The released manager must close its dialog and hear nothing more, which is why first
        // still holds only the 0 below.
        manager.release();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The work ends before the next instance attaches; its end is still queued on the main thread.
        task.get(60, TimeUnit.SECONDS);
        Recorder next = new Recorder();
        new TaskManager(activity, next).attach(kept);
        // Idling delivers the queued end to the new listener, giving it two entries with the
        // result second.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0), first);
        assertEquals(2, next.size());
        assertTrue(((TaskResult) next.get(1)).isSuccessful());
    }
}
