/*
 * Downloads an HTTP or HTTPS URL to a file through HttpURLConnection, with 30-second connect and
 * read limits, streaming the body through FileHelper.pipeStreams.
 */
package com.mobile.bizo.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetHelper {
	private static final int TIMEOUT_MS = 30000;

	private NetHelper() {
	}

	/**
	 * Fetches the URI into the file. Any answer other than HTTP 200 and any transfer error throw,
	 * and then no file is left behind.
	 */
	public static void download(Context context, Uri uri, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// The status is checked before the body is opened, so a failed answer never creates
			// the file.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("Download of " + uri + " failed, HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			try {
				FileHelper.pipeStreams(in, new FileOutputStream(file));
			} catch (IOException e) {
				// The partial file is deleted before the error is passed on.
				file.delete();
				throw e;
			}
		} finally {
			// This runs on every path, on success and on error.
			connection.disconnect();
		}
	}
}
