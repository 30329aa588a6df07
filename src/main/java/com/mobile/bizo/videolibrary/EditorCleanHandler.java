/*
 * Runs on the main looper: start posts message 0, and each time that message is handled it re-arms
 * a wakeup alarm 3.5 seconds out and reposts itself one second later. While the main thread keeps
 * handling messages, the alarm is pushed back before it fires. stop removes the pending message
 * and cancels the alarm.
 */
package com.mobile.bizo.videolibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Keeps pushing back an alarm that starts EditorCleanService; if this process stops doing so, the alarm fires.
 */
public final class EditorCleanHandler extends Handler {
	private Context context;
	private int editorPid;

	public EditorCleanHandler(Context context, int editorPid) {
		super(Looper.getMainLooper());
		this.context = context;
		this.editorPid = editorPid;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			((AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3500L, createCleanIntent(this.context));
			sendEmptyMessageDelayed(0, 1000L);
		}
	}

	private PendingIntent createCleanIntent(Context context) {
		Intent intent = new Intent(context, EditorCleanService.class);
		intent.putExtra("editorPid", this.editorPid);
		// The fixed request code and the same intent make every call produce a matching
		// PendingIntent, so set replaces the previous alarm and cancel finds it.
		return PendingIntent.getService(context, 78523, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public final void start() {
		stop();
		sendEmptyMessage(0);
	}

	public final void stop() {
		removeMessages(0);
		((AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE)).cancel(createCleanIntent(this.context));
	}
}
