/*
 * Per-service connection used by SharedVideoLocator. Once bound, it registers itself in
 * pendingConnections under the next id and sends the service a what-1 request with this app's
 * package name and that id, with the locator's messenger set for the reply. LocatorReplyHandler
 * later uses the echoed id to find and unbind this connection.
 */
package com.mobile.bizo.videolibrary;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mobile.bizo.common.Log;

final class LocatorServiceConnection implements ServiceConnection {
  private SharedVideoLocator locator;

  LocatorServiceConnection(SharedVideoLocator locator) {
    this.locator = locator;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    // After unbindAll clears the context, connections that arrive late do nothing.
    if(this.locator.context == null) {
      return;
    }

    this.locator.pendingConnections.put(this.locator.nextId, this);
    Messenger messenger = new Messenger(service);
    Message msg = Message.obtain(null, 1);
    Bundle bundle = new Bundle();
    bundle.putString("dstPackage", this.locator.context.getPackageName());
    bundle.putInt("id", this.locator.nextId);
    // Incremented after both uses, so the map key and the bundle id match, and the next connection
    // gets the next id.
    ++this.locator.nextId;
    msg.setData(bundle);
    msg.replyTo = this.locator.replyMessenger;

    try {
      messenger.send(msg);
    } catch (RemoteException ex) {
      Log.e("ShareVideoFirstLaunchObtainer", "get video exception ", ex);
    }

  }

  public final void onServiceDisconnected(ComponentName name) { }
}
