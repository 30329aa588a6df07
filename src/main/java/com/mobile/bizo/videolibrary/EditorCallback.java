package com.mobile.bizo.videolibrary;

public abstract interface EditorCallback {
	public abstract void onMessage(String message, boolean flag, Object data);

	public abstract void onSuccess(Object result);
}
