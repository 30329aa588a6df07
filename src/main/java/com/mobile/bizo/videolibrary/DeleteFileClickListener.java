/*
 * Dialog button handler that deletes the file at the stored path and then has the gallery reload
 * its video list.
 */
package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

import java.io.File;

final class DeleteFileClickListener implements DialogInterface.OnClickListener {
  private GalleryActivity activity;
  private String path;
  
  DeleteFileClickListener(GalleryActivity activity, String path) {
    this.activity = activity;
    this.path = path;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    File directory = new File(this.path);
    directory.delete();
    this.activity.loadVideos();
  }
}
