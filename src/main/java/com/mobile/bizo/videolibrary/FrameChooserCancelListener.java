/*
 * Dialog button that requests cancellation of the editor task that FrameChooser holds statically;
 * any exception thrown while doing so is logged, not propagated.
 */
package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;
import android.util.Log;

final class FrameChooserCancelListener implements DialogInterface.OnClickListener {
  FrameChooserCancelListener(FrameChooser chooser) { }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
      FrameChooser.editorTask.requestCancel();
    } catch (Exception ex) {
      Log.e("FrameChooser", "cancel failed", ex);
    }
  }
}
