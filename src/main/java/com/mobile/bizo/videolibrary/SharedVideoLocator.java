/*
 * Asks other apps for a shared video path: the constructor binds to a ShareVideoService in the
 * package of every PlayerApp, each through its own LocatorServiceConnection. Connected services
 * get a request, and their replies reach LocatorReplyHandler through replyMessenger. That handler
 * records the first path, notifies the callback and unbinds the replying connection. getVideoPath
 * returns null until a path is stored, and unbindAll ends the search.
 */
package com.mobile.bizo.videolibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Messenger;

import com.mobile.bizo.common.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SharedVideoLocator {
  protected int nextId;
  protected String videoPath;
  protected Context context;
  protected VideoPathCallback callback;
  protected Messenger replyMessenger;
  /**
   * Connections awaiting a reply, keyed by the request id sent to their service.
   */
  protected Map pendingConnections;

  public SharedVideoLocator(Context context, VideoPathCallback callback) {
    this.pendingConnections = new HashMap();
    // The handler is created on the calling thread, so replies are handled on that thread's
    // Looper.
    this.replyMessenger = new Messenger(new LocatorReplyHandler(this));
    this.context = context;
    this.callback = callback;

    for(PlayerControllerView.PlayerApp app : PlayerControllerView.PlayerApp.values()) {
      String packageName = app.packageName;
      if(this.context != null) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, "com.mobile.bizo.videolibrary.ShareVideoService"));
        LocatorServiceConnection conn = new LocatorServiceConnection(this);

        try {
          if(!this.context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            // A false return means no service was bound; the connection is still passed to
            // unbindService.
            this.unbindConnection(conn);
          }
        } catch (SecurityException ex) {
          Log.e("ShareVideoFirstLaunchObtainer", "bind exception", ex);
        }
      }
    }
  }

  protected final void unbindConnection(ServiceConnection conn) {
    if(this.context != null && conn != null) {
      this.context.unbindService(conn);
    }
  }

  public final String getVideoPath() {
    return this.videoPath;
  }

  public final void unbindAll() {
    Iterator connIter = this.pendingConnections.values().iterator();

    Object conn;
    while(connIter.hasNext()) {
      conn = connIter.next();
      this.unbindConnection((ServiceConnection)conn);
    }

    // A null context makes later onServiceConnected and unbindConnection calls do nothing.
    this.context = null;
  }
}
