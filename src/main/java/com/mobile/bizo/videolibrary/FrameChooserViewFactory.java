/*
 * Supplies the views that a ViewSwitcher in the frame chooser swaps between: each call builds a
 * fresh TextView that fills its FrameLayout parent with centred white text.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class FrameChooserViewFactory implements ViewSwitcher.ViewFactory {
  private FrameChooser chooser;
  
  FrameChooserViewFactory(FrameChooser chooser) {
    this.chooser = chooser;
  }
  
  @Override
  public final View makeView() {
    TextView result = new TextView(this.chooser);
    result.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    
    result.setGravity(Gravity.CENTER);
    result.setTextColor(Color.WHITE);
    // The float overload of setTextSize uses scaled pixels, so this is 16sp.
    result.setTextSize(16.0F);
    return result;
  }
}
