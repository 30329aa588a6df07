/*
 * File utilities built on plain streams. They turn a file or content URI into a path, copying the
 * content into the cache when no readable path exists, and they copy streams, unpack zips and
 * delete folder trees. getPathFromUri and NetHelper both rely on pipeStreams closing the streams
 * it is given.
 */
package com.mobile.bizo.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileHelper {
	/**
	 * The buffer size is shared by pipeStreams and unzip.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;

	private FileHelper() {
	}

	/**
	 * Returns a readable file path for a file:// or content:// URI, or null. A content URI gives
	 * the _data column when that file can be read; otherwise its data is copied into the cache
	 * folder under the document's name (keeping its extension) and the copy's path is returned.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A URI without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String dataPath = queryString(context, uri, MediaStore.MediaColumns.DATA);
		if (dataPath != null && new File(dataPath).canRead()) {
			return dataPath;
		}
		String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
		if (name == null) {
			// The last path segment, or the word "content", names the copy when the provider gives
			// no display name.
			name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "content";
		}
		File copyDir = new File(context.getCacheDir(), "uriCopies");
		copyDir.mkdirs();
		// getName keeps only the last path element, so a name such as "a/b.mp3" becomes "b.mp3"
		// inside uriCopies. An earlier copy with the same name is overwritten.
		File copy = new File(copyDir, new File(name).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// pipeStreams closes both streams even on failure, so nothing is left open here.
			pipeStreams(in, new FileOutputStream(copy));
			return copy.getAbsolutePath();
		} catch (Exception e) {
			Log.e("FileHelper", "copying " + uri + " failed", e);
			// The partial copy is removed so that no truncated file keeps the name.
			copy.delete();
			return null;
		}
	}

	private static String queryString(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			// Only the first row is read; a null cursor, no rows or an absent column all give
			// null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (Exception e) {
			// A provider without the column answers nothing here.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Copies everything from in to out, then closes both. */
	public static void pipeStreams(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/** Unpacks the zip file into the folder, creating it and the entries' subfolders. */
	public static void unzip(File zipFile, File targetDir) throws IOException {
		targetDir.mkdirs();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			// Each getNextEntry closes the previous entry, and zip.read reads only the current
			// entry, returning -1 at its end.
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Entries may arrive without their folder entries, so the parent is created for
				// each file.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int read;
					while ((read = zip.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/** Deletes the file, or the folder with everything in it. True when nothing is left. */
	public static boolean deleteFileWithContent(File file) {
		// listFiles is null for a plain file or an unreadable folder, which ends the recursion
		// there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileWithContent(child);
			}
		}
		// A file that is already gone counts as success. A child that cannot be deleted leaves its
		// folder non-empty, so the folder's delete fails and false comes back.
		return file.delete() || !file.exists();
	}
}
