/*
 * Abstract Application base. On creation it may start ACRA with a configuration built from the
 * subclass's form URI, and it supplies the app-ad button's data. Subclasses provide the form URI
 * and privacy policy URL, and they can override isACRAEenabled, configureACRA and
 * isAppAdButtonEnabled.
 */
package com.mobile.bizo.common;

import android.app.Application;
import android.graphics.Color;

import com.mobile.bizo.adbutton.AppAdButtonData;
import com.mobile.bizo.reversesound.R;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;

/**
 * Base Application of the maker's apps: the home server setting, crash-report set-up and the
 * app-ad button's data.
 */
public abstract class AppLibraryApp extends Application {
	/**
	 * Home server, as host or host:port. A setting: the system property "homecloud.ip", this
	 * machine (loopback) when unset.
	 */
	public static final String HOMECLOUD_IP = System.getProperty("homecloud.ip", "127.0.0.1");

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, ACRA is not initialised, so any AcraLogger calls made earlier stay
		// local.
		if (isACRAEenabled()) {
			ACRA.init(this, configureACRA());
		}
	}

	/**
	 * Crash reports are set up only when the system property "acra.enabled" is "true"; otherwise
	 * AcraLogger keeps reports in the local log.
	 */
	protected boolean isACRAEenabled() {
		return Boolean.parseBoolean(System.getProperty("acra.enabled", "false"));
	}

	protected ConfigurationBuilder configureACRA() {
		// This is an overridable hook; the default only sets the form URI.
		return configureACRAFormUri();
	}

	protected ConfigurationBuilder configureACRAFormUri() {
		// The builder is handed to ACRA.init in onCreate.
		return new ConfigurationBuilder(this).setFormUri(getAcraFormUri());
	}

	protected abstract String getAcraFormUri();

	public abstract String getPrivacyPolicyUrl();

	protected boolean isAppAdButtonEnabled() {
		return false;
	}

	/**
	 * Null while the button is disabled. No list of promoted apps is fetched, so the one entry is
	 * the "more apps" button.
	 */
	public AppAdButtonData getRandomAppAdButtonData() {
		if (!isAppAdButtonEnabled()) {
			return null;
		}
		return new AppAdButtonData(getString(R.string.menu_more), Color.rgb(0x30, 0x80, 0xD0));
	}
}
