/*
 * Handles replies to locator requests. A what-2 message carries a videoPath and a request id; the
 * first non-null path is stored on the locator and reported to its callback, and the connection
 * registered under that id is unbound.
 */
package com.mobile.bizo.videolibrary;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

final class LocatorReplyHandler extends Handler {
  private SharedVideoLocator locator;

  LocatorReplyHandler(SharedVideoLocator locator) {
    super();
    this.locator = locator;
  }

  public final void handleMessage(Message msg) {
    switch(msg.what) {
      case 2:
        String videoPath = null;
        // Without data, id stays -1, and no connection is registered under -1 because ids start at
        // 0, so nothing is unbound.
        int id = -1;
        if(msg.getData() != null) {
          videoPath = msg.getData().getString("videoPath");
          id = msg.getData().getInt("id");
        }

        if(this.locator.videoPath == null && videoPath != null) {
          this.locator.videoPath = videoPath;
          if(this.locator.callback != null) {
            this.locator.callback.onVideoPathFound();
          }
        }

        ServiceConnection conn = (ServiceConnection)this.locator.pendingConnections.remove(id);
        this.locator.unbindConnection(conn);
        break;
      default:
        super.handleMessage(msg);
    }
  }
}
