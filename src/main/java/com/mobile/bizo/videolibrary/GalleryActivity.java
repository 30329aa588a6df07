/*
 * Shows the app's processed videos as a grid of thumbnails and opens the matching output video on
 * tap. loadVideos lists the thumbnail folder, sorts it with ReverseFileNameComparator, and builds
 * GalleryItems and a GalleryAdapter that may interleave native ads, then restores the saved scroll
 * position; with no files it shows a hint and finishes. openVideo maps a thumbnail name to an .mp4
 * in the output or public movies folder, then either starts the player or offers
 * MISSING_FILE_DIALOG about the orphaned thumbnail. thumbCache is static and shared by all
 * instances.
 */
package com.mobile.bizo.videolibrary;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.mobile.bizo.ads.NativeAdsComposer;
import com.mobile.bizo.ads.NativeAdsManager;
import com.mobile.bizo.ads.NativeExpressAdapter;
import com.mobile.bizo.common.Util;
import com.mobile.bizo.reversesound.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends BaseMusicActivity {
	/**
	 * Created by the first instance and reused afterwards, so its size and sample-size target stay
	 * as they were computed then.
	 */
	protected static BitmapLoader thumbCache;

	private GridView gridView;

	protected GalleryAdapter adapter;

	protected int savedScrollPosition;

	protected File videoFiles[];

	private ViewGroup mainLayout;
	private LinearLayout adContainer;

	@Override
	protected final void setBackgrounds() {
		((VideoLibraryApp) getApplication()).setCachedBackground(mainLayout, R.drawable.gallery_background);
	}

	private int getColumnCount() {
		if (isPortrait()) {
			return 2;
		}
		return 3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gallery_layout);

		// Found before super.onCreate because setBackgrounds reads mainLayout.
		mainLayout = (ViewGroup) findViewById(R.id.gallery_mainLayout);

		super.onCreate(savedInstanceState);

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		// One eighth of the per-app memory class in megabytes, never under 9 MB: 128 gives 16 MB,
		// 48 gives 9 MB.
		int cacheByteSize = Math.max(9, memoryClass / 8) * 1024 * 1024;
		if (thumbCache == null) {
			thumbCache = new BitmapLoader(this, cacheByteSize);
			// Sample sizes are computed from the thumb width and about a fifteenth of the cache
			// size in bytes.
			thumbCache.setSampleSizeCalculator(new SampleSizeCalculator(this, getThumbSize().x, cacheByteSize * 1.0f / 15.0f));
		}

		if (savedInstanceState != null) {
			savedScrollPosition = savedInstanceState.getInt("listScrollPosition", 0);
		}

		adContainer = (LinearLayout) findViewById(R.id.gallery_ad_container);
		adContainer.setVisibility(View.GONE);

		loadVideos();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gridView != null) {
			outState.putInt("listScrollPosition", getFirstVisiblePosition());
		}
	}

	final static int MISSING_FILE_DIALOG = 11;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case MISSING_FILE_DIALOG:
			return new AlertDialog.Builder(this).setTitle(R.string.gallery_missing_video_title).setMessage(R.string.gallery_missing_video_message).setPositiveButton(android.R.string.yes, null)
					.setNegativeButton(android.R.string.no, null).create();
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case MISSING_FILE_DIALOG:
			String missingVideoThumbFilePath = args.getString("thumb");
			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(android.R.string.yes), new DeleteFileClickListener(this, missingVideoThumbFilePath));
			break;
		default:
			super.onPrepareDialog(id, dialog, args);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from request 1 reloads the list, picking up files added or removed in the
		// meantime.
		if (requestCode == 1) {
			loadVideos();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	final boolean loadVideos() {
		// Ads of the previous adapter are destroyed before it is replaced.
		destroyAds();

		refreshFileList();

		// With no thumbnails, the activity shows a toast naming the two start labels and finishes,
		// returning false.
		if (videoFiles.length <= 0) {
			String hint = getString(R.string.gallery_no_videos_and_hint, getString(R.string.main_start0), getString(R.string.main_start1));

			Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_LONG).show();
			finish();
			return false; // loadVideos()
		}

		List<GalleryItem> items = new ArrayList<GalleryItem>(videoFiles.length);
		for (File file : videoFiles) {
			items.add(new GalleryItem(file));
		}

		gridView = (GridView) findViewById(R.id.galleryView);
		gridView.setNumColumns(getColumnCount());
		gridView.setVerticalSpacing((int) (getThumbSize().y * 0.1f));
		gridView.setOnItemClickListener(new GalleryItemClickListener(this));

		int nativeExpressAdCount = 0;
		// Three native ad slots appear only when the app is not the full version and a promo URL
		// is set; otherwise there are none.
		if (!UsageManager.isFullVersion(this) && ((VideoLibraryApp) getApplication()).getPromoUrl() != null) {
			nativeExpressAdCount = 3;
		}
		
		Point thumbSize = getThumbSize();
		// The ad card gets the thumbnail's pixel size expressed in dp.
		int ADCardSizeWidth = (int) Util.dpFromPx(getApplicationContext(), thumbSize.x);
		int ADCardSizeHeight = (int) Util.dpFromPx(getApplicationContext(), thumbSize.y);
		AdSize adCardSize = new AdSize(ADCardSizeWidth, ADCardSizeHeight);		
		NativeExpressAdapter.NativeAdsConfig nativeAdsConfig = new NativeExpressAdapter.NativeAdsConfig(2, 6, nativeExpressAdCount, adCardSize, ((VideoLibraryApp)getApplication()).getPromoUrl());

		GalleryAdapter createdAdapter = createAdapter(thumbSize, items, nativeAdsConfig, ((VideoLibraryApp) getApplication()).getNativeAdsManager(), new NativeAdsComposer());

		gridView.setAdapter(createdAdapter);
		adapter = createdAdapter;

		// The saved position is applied only if it still indexes a file, for instance after
		// deletions shrank the list.
		if (savedScrollPosition < videoFiles.length) {
			gridView.setSelection(savedScrollPosition);
		}
		return true; // loadVideos()
	}

	protected void openVideo(GalleryItem item) {
		// Names of four characters or fewer are skipped, because the last four are cut off as the
		// extension: "clip.png" maps to "clip.mp4".
		if (item == null || item.file == null || item.file.getName().length() <= 4) {
			return;
		}

		String outVideoFilename = item.file.getName().substring(0, item.file.getName().length() - 4) + ".mp4";
		String previewVideoPath = null;
		File[] dirs = new File[] { android.support.c.a.AppFolders.getOutputDir(this), android.support.c.a.AppFolders.getPublicMoviesDir() };
		// The output folder is checked before the public movies folder, and the first match wins.
		for (File dir : dirs) {
			File previewFile = new File(dir, outVideoFilename);
			if (previewFile.exists()) {
				previewVideoPath = previewFile.getAbsolutePath();
				break;
			}
		}

		if (previewVideoPath == null) {
			Bundle data = new Bundle();
			data.putString("thumb", item.file.getAbsolutePath());
			showDialog(MISSING_FILE_DIALOG, data);
		} else {
			// The scroll position is saved before leaving so loadVideos can restore it on return.
			savedScrollPosition = getFirstVisiblePosition();

			StartVideoPlayerRunnable startPlayerRunnable = new StartVideoPlayerRunnable(this, previewVideoPath);
			requestWriteExternalPermissionOrRun(startPlayerRunnable, startPlayerRunnable);
		}
	}

	protected GalleryAdapter createAdapter(Point size, List<GalleryItem> items, NativeExpressAdapter.NativeAdsConfig nativeAdsConfig, NativeAdsManager nativeAdsManager, NativeAdsComposer composer) {
		return new GalleryAdapter(GalleryActivity.this, size, items, nativeAdsConfig, nativeAdsManager, composer);
	}

	private boolean destroyAds() {
		if (adapter != null) {
			adapter.destroyAds();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		destroyAds();

		super.onDestroy();
	}

	/**
	 * Reads the display name's first ten characters as the year at 0–3, the month at 5–6 and the
	 * day at 8–9, without checking the separators at 4 and 7. Returns a zero-padded yyyy-MM-dd
	 * string, or null when the name is shorter or any part is not a number.
	 */
	protected static String parseCreationDate(Application application, File file) {
		String displayName = getDisplayName(application, file);

		Integer year = null;
		Integer month = null;
		Integer day = null;
		if (displayName.length() >= 10) {
			try {
				year = Integer.parseInt(displayName.substring(0, 4));
				month = Integer.parseInt(displayName.substring(5, 7));
				day = Integer.parseInt(displayName.substring(8, 10));
			} catch (NumberFormatException ex) {
				Log.e("GalleryActivity", "Failed to get creation date from file " + file.getAbsolutePath());
			}
		}

		if (year == null || month == null || day == null) {
			return null;
		} else {
			return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
		}
	}

	/**
	 * Removes at most one prefix: "video_" first, otherwise the app name followed by an
	 * underscore.
	 */
	static String getDisplayName(Application application, File file) {
		String appName = ((VideoLibraryApp) application).getAppName();
		String appPartWithUnderscore = appName + "_";

		String displayName = file.getName();
		if (displayName.startsWith("video_")) {
			displayName = displayName.substring("video_".length());
		} else if (displayName.startsWith(appPartWithUnderscore)) {
			displayName = displayName.substring(appPartWithUnderscore.length());
		}

		return displayName;
	}

	protected final int getFirstVisiblePosition() {
		if (gridView != null) {
			return gridView.getFirstVisiblePosition();
		}
		return 0;
	}

	protected void refreshFileList() {
		videoFiles = listVideoFiles(this);
		// Arrays.asList is backed by the array, so sorting it reorders videoFiles in place.
		Collections.sort(Arrays.asList(videoFiles), new ReverseFileNameComparator(this));
	}

	private static File[] listVideoFiles(Context ctx) {
		File[] files = android.support.c.a.AppFolders.getThumbnailDir(ctx).listFiles();
		// listFiles returns null when the folder is missing or unreadable; the empty array keeps
		// callers working.
		return files != null ? files : new File[0];
	}

	public static boolean hasNoVideos(Context ctx) {
		return listVideoFiles(ctx).length == 0;
	}

	private Point getThumbSize() {
		Display display = getWindowManager().getDefaultDisplay();

		// 85% of the display width split across the columns, with height at 4:3: a 1080 px
		// portrait display gives 459 by 344.
		int width = (int) (0.85f / getColumnCount() * display.getWidth());
		Point size = new Point(width, (int) (width * 0.75f));
		return size;
	}
}
