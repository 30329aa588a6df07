/*
 * Resolves every folder and fixed file path the video library uses, and adds a system-property
 * reader and a MediaPlayer factory. Most paths hang off appDir, which prefers the app's external
 * files folder and falls back to internal storage. The thumbnail and output folders pass through
 * madeDir, so callers get them already created. The opened-movie file and the processing temp
 * folder are only named here.
 */
package android.support.c.a;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import com.mobile.bizo.videolibrary.VideoLibraryApp;

import java.io.File;

/**
 * The video library's folders and two small system helpers. App folders are on the app's own
 * external storage, or in its files folder when there is none.
 */
public final class AppFolders {

	private AppFolders() {
	}

	/** A boolean system property (android.os.SystemProperties, loaded through loader), or def. */
	public static boolean getBooleanSystemProperty(ClassLoader loader, String key, boolean def) {
		// Any failure, such as the class or method missing from the loader, yields def, so callers
		// always get a usable value.
		try {
			Class<?> properties = loader.loadClass("android.os.SystemProperties");
			return (Boolean) properties.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, def);
		} catch (Exception e) {
			return def;
		}
	}

	/** The extra MediaPlayer that the sound player keeps while tunnel decoding is on. */
	public static MediaPlayer createTunnelPlayer(Context context) {
		return new MediaPlayer();
	}

	private static File appDir(Context context) {
		// This is null when shared storage is not mounted; internal files then take over, so the
		// paths still resolve.
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	private static File madeDir(File dir) {
		// The mkdirs result is not checked: an existing folder and a failed creation both return
		// dir unchanged.
		dir.mkdirs();
		return dir;
	}

	/** The thumbnail file of that name. */
	public static File getThumbnailFile(Context context, String name) {
		// Going through getThumbnailDir creates the thumbnail folder before the file is named.
		return new File(getThumbnailDir(context), name);
	}

	/** Folder the camera records into (recordedMovie.mp4); null without external storage. */
	public static File getRecordingDir(Context context) {
		return context.getExternalCacheDir();
	}

	/** The copy of the opened video that processing reads. */
	public static File getOpenedMovieFile(Context context) {
		return new File(appDir(context), "openedMovie.mp4");
	}

	/** Thumbnails of the output videos, named like them with .jpg. */
	public static File getThumbnailDir(Context context) {
		return madeDir(new File(appDir(context), "thumbnails"));
	}

	/** Public movies folder, the fallback for outputs that cannot go to getOutputDir(Context). */
	public static File getPublicMoviesDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
	}

	/**
	 * Output videos (video_*.mp4): the folder named after the app on external storage, where the
	 * sound app's ReverseTask saves its sounds first, so the main screen's gallery option shows them.
	 */
	public static File getOutputDir(Context context) {
		// The folder name comes from VideoLibraryApp, so the application object must be one; the
		// folder is created on each call.
		return madeDir(new File(Environment.getExternalStorageDirectory(), ((VideoLibraryApp) context.getApplicationContext()).getAppName()));
	}

	/** Internal temp folder of processing (frames, parts, audio); deleted and remade by its users. */
	public static File getProcessingTempDir(Context context) {
		// Unlike the thumbnail and output folders, this one is not created here.
		return new File(context.getFilesDir(), "processingTemp");
	}

	/** Called before processing starts; nothing is left to prepare there. */
	public static void beforeProcessing() {
	}

	/** Called when the main screen finishes; nothing is held to release. */
	public static void onMainScreenFinished() {
	}
}
