/*
 * Fills the gallery with sound files and opens them in the player. refreshFileList gathers the
 * files whose names start with ReverseTask's prefix from three folders, sorts them with
 * FileModifiedComparator and stores them in videoFiles for the GalleryActivity base. createAdapter
 * supplies SoundGalleryAdapter. openVideo saves the scroll position and asks for RECORD_AUDIO,
 * then runs OpenPlayerRunnable once it is granted or RecordPermissionRunnable on refusal.
 */
package com.mobile.bizo.reversesound;

import android.Manifest;
import android.graphics.Point;

import com.mobile.bizo.ads.NativeAdsComposer;
import com.mobile.bizo.ads.NativeAdsManager;
import com.mobile.bizo.ads.NativeExpressAdapter.NativeAdsConfig;
import com.mobile.bizo.videolibrary.GalleryActivity;
import com.mobile.bizo.videolibrary.GalleryAdapter;
import com.mobile.bizo.videolibrary.GalleryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the saved sounds (RevSound_ files in the folders ReverseTask saves to), most recently
 * modified first. A tap opens the sound in SoundPlayer, whose visualizer needs RECORD_AUDIO.
 */
public class SoundGallery extends GalleryActivity {

  @Override
  protected void refreshFileList() {
    List<File> files = new ArrayList<File>();
    // The same folders, in the same order, as ReverseTask's save fallbacks.
    for (File dir : new File[] { ReverseTask.getExternalAppDir(this), ReverseTask.getMusicDir(), ReverseTask.getInternalAppDir(this) }) {
      // listFiles returns null for a missing or unreadable folder, so that folder is skipped
      // instead of ending the scan.
      File[] list = dir.listFiles();
      if (list != null) {
        for (File file : list) {
          if (file.getName().startsWith(ReverseTask.getFilePrefix())) {
            files.add(file);
          }
        }
      }
    }
    Collections.sort(files, new FileModifiedComparator(this));
    // videoFiles is replaced wholesale; a scan that finds nothing leaves an empty array, not null.
    videoFiles = files.toArray(new File[files.size()]);
  }

  @Override
  protected GalleryAdapter createAdapter(Point size, List<GalleryItem> items, NativeAdsConfig nativeAdsConfig, NativeAdsManager nativeAdsManager, NativeAdsComposer composer) {
    return new SoundGalleryAdapter(this, size, items, nativeAdsConfig, nativeAdsManager, composer);
  }

  @Override
  protected void openVideo(GalleryItem item) {
    if (item == null || item.file == null) {
      return;
    }
    // Saved before any permission prompt, so it holds the position the user tapped from, whether
    // the player opens now or after the answer.
    savedScrollPosition = getFirstVisiblePosition();
    requestPermissionOrRun(Manifest.permission.RECORD_AUDIO, new OpenPlayerRunnable(this, item), new RecordPermissionRunnable(this));
  }
}
