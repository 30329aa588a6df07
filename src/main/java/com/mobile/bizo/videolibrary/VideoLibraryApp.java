/*
 * Application class that supplies configuration values such as SKUs, keys and ad and promo ids,
 * plus factory methods for the player intent and the ad manager. onCreate sets up a
 * preference-backed logger and a native ads manager, which VideoEditor reaches through the
 * getters. setCachedBackground keeps decoded background bitmaps for at most three views, oldest
 * first, recycling a bitmap when its view drops out.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mobile.bizo.ads.AdManager;
import com.mobile.bizo.ads.NativeAdsManager;
import com.mobile.bizo.common.AppLibraryApp;
import com.mobile.bizo.common.LoggerSP;
import com.mobile.bizo.reversesound.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Random;

import org.acra.config.ConfigurationBuilder;

public class VideoLibraryApp extends AppLibraryApp {
	private LoggerSP logger;

	private NativeAdsManager nativeAds;

	/**
	 * Views whose backgrounds were set by setCachedBackground, oldest first, holding at most three
	 * entries.
	 */
	private LinkedList recentViews = new LinkedList();

	/**
	 * Null until isACRAEenabled first runs, then caches that first answer.
	 */
	private Boolean acraEnabled;

	public static String getFullVersionPackage() {
		return null;
	}

	public static String getContactEmail() {
		return "contact@company.example";
	}

	public String getAdUnitId() {
		throw new NotImplementedException();
	}

	public String getInterstitialId() {
		throw new NotImplementedException();
	}

	public String getBannerId() {
		throw new NotImplementedException();
	}

	public static boolean isUnlockEnabled() {
		return true;
	}

	public static String getOptionalSku() {
		return null;
	}

	public static String getSecondarySku() {
        return null;
	}

	public static String getProVersionKey() {
		return "proversion";
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

    public final Intent createPlayerIntent() {
        return new Intent(getApplicationContext(), VideoPlayer.class);
    }

    public String getPromoId() {
        if (isPromoEnabled()) {
            throw new NotImplementedException();
        }
        return null;
    }

    public String getPromoKey() {
        if (isPromoEnabled()) {
            throw new NotImplementedException();
        }
        return null;
    }

    public String getPromoUrl() {
        return null;
    }

    public boolean isPromoEnabled() {
        return false;
    }

    public static AdManager createAdManager(Activity activity, String adUnitId) {
        return new VideoLibraryAdManager(activity, adUnitId);
    }

	@Override
	public void onCreate() {
		super.onCreate();

        try {
            // Class.forName loads and initializes AsyncTask on the thread running onCreate; any
            // failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {}

        // The same preference name is attached to crash reports in configureACRA.
        logger = new LoggerSP(getApplicationContext(), "loggerPreferences", 100);
		logger.log("VideoLibraryApp onCreate");

		String countriesUrl = "http://" + HOMECLOUD_IP + "/reklamyNatywne/native_ads_config.txt";

		nativeAds = new NativeAdsManager(getApplicationContext(), 0, new String[]{countriesUrl});
	}

	@Override
	protected boolean isAppAdButtonEnabled() {
		return true;
	}

	public String getRemoteConfig() {
		return null;
	}

	@Override
	protected boolean isACRAEenabled() {
		if (acraEnabled == null) {
			new Random();
			acraEnabled = super.isACRAEenabled();
		}

		return acraEnabled;
	}

	@Override
	protected ConfigurationBuilder configureACRA() {
		return configureACRAFormUri().setAdditionalSharedPreferences("loggerPreferences");
	}

	@Override
	protected String getAcraFormUri() {
		return "https://collector.tracepot.com/TRACEPOT_APP_ID";
	}

	@Override
	public String getPrivacyPolicyUrl() {
		return "http://company.example/privacy-policy.html";
	}

	public final NativeAdsManager getNativeAdsManager() {
		return nativeAds;
	}

	public final LoggerSP getLogger() {
		return logger;
	}

	public final void setCachedBackground(View view, int bgRes) {
		// Move an already cached view to the end of the cache
		int lastIndex = recentViews.indexOf(view);
		// A view already in the cache is moved to the newest end and keeps its current bitmap; no
		// new decode happens.
		if (lastIndex >= 0) {
			recentViews.remove(lastIndex);
			recentViews.addLast(view);
			return;
		}

		// Free space in cache - 3 elements from recentViews max
		while (recentViews.size() >= 3) {
			// Evicts from the oldest end until fewer than three remain, so the list holds at most
			// three after the add below. The background is detached from the view before its
			// bitmap is recycled.
			View last = (View) recentViews.pollFirst();
			Drawable lastDrawable = null;
			if (last != null) {
				lastDrawable = last.getBackground();
				last.setBackgroundDrawable(null);
			}
			if (lastDrawable instanceof BitmapDrawable) {
				BitmapDrawable lastBitmapDrawable = (BitmapDrawable) lastDrawable;
				if (lastBitmapDrawable.getBitmap() != null) {
					lastBitmapDrawable.getBitmap().recycle();
				}
			}
		}

		// Add new cache element
		recentViews.addLast(view);
		// Decodes the raw resource into a new bitmap for each view added to the cache, and closes
		// the stream even though a close failure is ignored.
		InputStream bgStream = getResources().openRawResource(bgRes);
		Bitmap backgroundBitmap = BitmapFactory.decodeStream(bgStream);
		try {
			bgStream.close();
		} catch (IOException e) {
			// Nothing to do
		}
		BitmapDrawable mainDrawable = new BitmapDrawable(backgroundBitmap);
		view.setBackgroundDrawable(mainDrawable);
	}
}
