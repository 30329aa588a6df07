package com.mobile.bizo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
    /** Names a document; URIs under /data/ also give the _data column of the app's a.ogg. */
    public static class FilesProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean withData = uri.getPath().startsWith("/data/");
            MatrixCursor cursor = new MatrixCursor(withData
                    ? new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA }
                    : new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(withData ? new Object[] { "x", getContext().getFilesDir() + "/a.ogg" }
                    : new Object[] { "My song.ogg" });
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fileAndContentUrisGiveReadablePathsKeepingTheExtension() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FilesProvider.class, "fh.test");
        File sound = new File(context.getFilesDir(), "a.ogg");
        byte[] bytes = { 1, 2, 3, 4, 5 };
        Files.write(sound.toPath(), bytes);

        assertEquals(sound.getPath(), FileHelper.getPathFromUri(context, Uri.fromFile(sound)));
        assertEquals(sound.getPath(), FileHelper.getPathFromUri(context, Uri.parse("content://fh.test/data/a.ogg")));

        // No _data column: the content is copied to a file that keeps the extension.
        Uri plain = Uri.parse("content://fh.test/plain/a.ogg");
        shadowOf(context.getContentResolver()).registerInputStream(plain, new ByteArrayInputStream(bytes));
        String copy = FileHelper.getPathFromUri(context, plain);
        assertNotEquals(sound.getPath(), copy);
        assertTrue(copy, copy.endsWith(".ogg"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));
        // Content that can't be opened gives no path (the caller shows the opening error).
        assertNull(FileHelper.getPathFromUri(context, Uri.parse("content://fh.test/plain/missing.ogg")));
    }
}
