/*
 * Called by the locator's reply handler when it stores the first video path.
 */
package com.mobile.bizo.videolibrary;

public interface VideoPathCallback {
    void onVideoPathFound();
}
