/*
 * Runs timed player-controller work on the handler's thread. Message 1 hides the controller;
 * message 2 refreshes progress and reschedules itself while the controller is shown, playing and
 * not being dragged.
 */
package com.mobile.bizo.videolibrary;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ControllerHandler extends Handler {
    /**
     * Weak so that queued messages don't keep the view alive; once the view is collected, messages
     * are ignored.
     */
    private final WeakReference viewRef;

    ControllerHandler(PlayerControllerView view) {
        this.viewRef = new WeakReference(view);
    }

    public final void handleMessage(Message msg) {
        PlayerControllerView view = (PlayerControllerView)this.viewRef.get();
        if(view != null && view.player != null) {
            int pos;
            switch(msg.what) {
                case 1:
                    view.hide();
                    break;
                case 2:
                    pos = view.updateProgress();
                    if(!view.dragging && view.showing && view.player.isPlaying()) {
                        // Aligns the next tick to the next whole second: a position of 3400 gives
                        // a 600 ms delay.
                        this.sendMessageDelayed(this.obtainMessage(2), 1000 - pos % 1000);
                    }
            }
        }
    }
}
