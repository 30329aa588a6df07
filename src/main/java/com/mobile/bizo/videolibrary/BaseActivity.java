/*
 * Behaviour shared by the library's screens. It keeps its state in the private
 * BaseActivityPreferences file: the first-run time, the info-dialog opt-outs, the rate hide flag
 * and GDPR consent. A permission request stores one pair of callbacks, which
 * onRequestPermissionsResult runs and clears. Billing starts with initBilling, reports through
 * BillingStoreListener to onBillingSetupFinished and onPurchaseFinished, and is released in
 * onDestroy. Subclasses fill in hooks such as applyMainBackground, onMediaUpdated and canExit,
 * which by default do nothing or return true.
 */
package com.mobile.bizo.videolibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.mobile.bizo.billing.BillingStore;
import com.mobile.bizo.common.LoggerSP;
import com.mobile.bizo.reversesound.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Base of the library's screens: backgrounds, permissions, launching, info dialogs, the rate
 * dialog, GDPR consent, billing against the store and the banner slot.
 */
public class BaseActivity extends Activity {
	/** Called by the rate dialog after a low rating, lowRateDelayMs later. */
	public interface OnRateListener {
		void onLowRate();
	}

	private static final String PREFERENCES = "BaseActivityPreferences";
	/**
	 * Request code matched in onRequestPermissionsResult; results with other codes go to the
	 * superclass.
	 */
	private static final int PERMISSION_REQUEST = 5127;
	/**
	 * Compared against the default locale's country code after it is upper-cased.
	 */
	private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
			"PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

	protected boolean billingSupported;
	private BillingStore billingStore;
	private Runnable permissionGrantedCallback;
	private Runnable permissionDeniedCallback;
	private OnRateListener rateListener;
	private ViewGroup bannerContainer;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getPreferences(this);
		// Written once, on the first onCreate of any screen, and never overwritten here, so
		// getSecondsSinceFirstAppRun measures from the first launch.
		if (!preferences.contains("firstAppRunTime")) {
			preferences.edit().putLong("firstAppRunTime", System.currentTimeMillis()).commit();
		}
		setBackgrounds();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The background cache may have recycled this screen's bitmaps while it was hidden.
		setBackgrounds();
	}

	@Override
	protected void onDestroy() {
		// Nulled after release so the store is not released twice.
		if (billingStore != null) {
			billingStore.release();
			billingStore = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (canExit()) {
			super.onBackPressed();
		}
	}

	/**
	 * Returning false makes onBackPressed ignore the back key.
	 */
	protected boolean canExit() {
		return true;
	}

	public LoggerSP getLogger() {
		return ((VideoLibraryApp) getApplication()).getLogger();
	}

	protected LoggerSP getLogPreferences() {
		return getLogger();
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	// Backgrounds

	protected void setBackgrounds() {
		applyMainBackground();
		applyPlayerBackground();
	}

	protected void applyMainBackground() {
	}

	protected void applyPlayerBackground() {
	}

	// Lifecycle hooks

	protected void onCreateFinished() {
		getLogger().log(getClass().getSimpleName() + " onCreateFinished");
	}

	/**
	 * Makes the thumbnails of new videos; onMediaUpdated follows when they are done.
	 */
	protected void updateOnStart() {
		new ThumbnailTask(this).execute();
	}

	void onThumbsCreated() {
		onMediaUpdated();
	}

	public void onMediaUpdated() {
	}

	protected void onAdDismissed(boolean success) {
		getLogger().log(getClass().getSimpleName() + " onAdDismissed, success=" + success);
	}

	// Permissions

	public final boolean isPermissionGranted(String permission) {
		// Below API 23 permissions are granted at install, so the check always passes there;
		// checkSelfPermission exists only from API 23.
		return Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public final boolean isWriteExternalPermissionGranted() {
		return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Runs onGranted at once when the permission is held and returns true. Otherwise asks for it
	 * and returns false; the answer runs onGranted or onDenied.
	 */
	public final boolean requestPermissionOrRun(String permission, Runnable onGranted, Runnable onDenied) {
		if (isPermissionGranted(permission)) {
			if (onGranted != null) {
				onGranted.run();
			}
			return true;
		}
		// The callbacks wait in fields until the answer; a second request before then replaces
		// them, so the earlier request's callbacks never run.
		permissionGrantedCallback = onGranted;
		permissionDeniedCallback = onDenied;
		requestPermissions(new String[] { permission }, PERMISSION_REQUEST);
		return false;
	}

	/**
	 * A refusal shows the storage snackbar before onDenied runs.
	 */
	public final boolean requestWriteExternalPermissionOrRun(Runnable onGranted, Runnable onDenied) {
		return requestPermissionOrRun(Manifest.permission.WRITE_EXTERNAL_STORAGE, onGranted, new StorageDeniedRunnable(this, onDenied));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST) {
			// An empty grantResults, which means the request was interrupted, counts as a refusal.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			Runnable callback = granted ? permissionGrantedCallback : permissionDeniedCallback;
			// Cleared before the callback runs, so a callback that starts a new request does not
			// have its new callbacks wiped.
			permissionGrantedCallback = null;
			permissionDeniedCallback = null;
			if (callback != null) {
				callback.run();
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void showPermissionNeededSnackbar(String permission, String text) {
		getLogger().log(getClass().getSimpleName() + " permission needed: " + permission);
		// Shown as a long toast; the permission name goes only to the log.
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public final void showWriteExternalPermissionNeededSnackbar(String text) {
		showPermissionNeededSnackbar(Manifest.permission.WRITE_EXTERNAL_STORAGE, text);
	}

	// Launching

	public final void launchActivity(Intent intent, boolean animate) {
		startActivity(intent);
		if (animate) {
			// overridePendingTransition has to follow startActivity to replace that launch's
			// window animation.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public final void launchActivityForResult(Intent intent, int requestCode, boolean animate) {
		startActivityForResult(intent, requestCode);
		if (animate) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	// Info dialogs

	/**
	 * True until the user ticks "don't show again" in the dialog with this id.
	 */
	public final boolean shouldShowInfoDialog(int id) {
		// The key is "showDialog" plus the id, so id 3 uses showDialog3; a missing key means show.
		return getPreferences(this).getBoolean("showDialog" + id, true);
	}

	protected void onOptionToggled(int id, boolean show) {
		getPreferences(this).edit().putBoolean("showDialog" + id, show).commit();
	}

	public final Dialog createMessageDialog(int id, String title, String message, DialogInterface.OnClickListener listener, boolean showCheckbox) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null);
		if (showCheckbox) {
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(R.string.dont_show_again);
			// The box starts ticked when the dialog is already opted out, mirroring the stored
			// flag; the cancel button only dismisses.
			checkBox.setChecked(!shouldShowInfoDialog(id));
			checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, id));
			builder.setView(checkBox);
		}
		return builder.create();
	}

	// Rate dialog

	public final void setOnRateListener(OnRateListener listener) {
		rateListener = listener;
	}

	public final boolean isHideFlagSet() {
		return getPreferences(this).getBoolean("rateHideFlag", false);
	}

	protected final void setHideFlag() {
		// The flag is only ever set to true here; nothing shown clears it.
		getPreferences(this).edit().putBoolean("rateHideFlag", true).commit();
	}

	public final long getSecondsSinceFirstAppRun() {
		long firstRun = getPreferences(this).getLong("firstAppRunTime", System.currentTimeMillis());
		// A missing first-run time falls back to now and gives 0. A first run 90,500 ms ago gives
		// 90, because integer division drops the rest.
		return (System.currentTimeMillis() - firstRun) / 1000;
	}

	/**
	 * With askForStars the dialog shows message and stars: more than lowRateMaxStars opens the
	 * store page, fewer call the rate listener lowRateDelayMs later. Without, it shows
	 * lowRateMessage and its rate button opens the store page. Hiding, rating and opening the store
	 * all set the hide flag.
	 */
	public final void showRateDialog(String message, String lowRateMessage, int lowRateMaxStars, int lowRateDelayMs, String hideText, String rateText, boolean askForStars) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(askForStars ? message : lowRateMessage);
		layout.addView(text);
		RatingBar ratingBar = null;
		if (askForStars) {
			ratingBar = new RatingBar(this);
			ratingBar.setNumStars(5);
			// Whole stars only, so getRating is a whole number from 0 to 5.
			ratingBar.setStepSize(1.0f);
			layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		RateDialogListener listener = new RateDialogListener(this, ratingBar, lowRateMaxStars, lowRateDelayMs, rateListener);
		// Both buttons share one RateDialogListener, which holds the rating bar, the thresholds
		// and the rate listener.
		new AlertDialog.Builder(this).setView(layout).setNegativeButton(hideText, listener).setPositiveButton(rateText, listener).show();
	}

	final void onRateChosen(RatingBar ratingBar, int lowRateMaxStars, int lowRateDelayMs, OnRateListener listener) {
		// Set first, so the dialog is marked handled whichever branch follows. With
		// lowRateMaxStars 3, a rating of 2 posts LowRateRunnable after lowRateDelayMs, while a
		// rating of 4, or no rating bar at all, opens the store page.
		setHideFlag();
		// No stars chosen counts as a wish to rate in the store.
		if (ratingBar != null && ratingBar.getRating() > 0 && ratingBar.getRating() <= lowRateMaxStars) {
			if (listener != null) {
				// Posted on the main looper, so onLowRate runs on the UI thread; with a null
				// listener a low rating only sets the flag.
				new Handler(Looper.getMainLooper()).postDelayed(new LowRateRunnable(listener), lowRateDelayMs);
			}
			return;
		}
		openStorePage();
	}

	protected final boolean openStorePage() {
		try {
			// The market: Uri needs an installed store app; without one, ActivityNotFoundException
			// is caught and false is returned.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			return true;
		} catch (ActivityNotFoundException e) {
			getLogger().log("No store app to rate in");
			return false;
		}
	}

	// GDPR

	public static boolean isGDPRRequired(Context context) {
		// Depends only on the device locale's country setting, not on the device's location.
		return GDPR_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
	}

	public static boolean isGDPRAccepted(Context context) {
		return getPreferences(context).getBoolean("gdprAccepted", false);
	}

	public static void setGDPRAccepted(Context context, boolean accepted) {
		getPreferences(context).edit().putBoolean("gdprAccepted", accepted).commit();
	}

	protected final boolean showGDPRDialogIfNecessary() {
		// Shows nothing and returns false outside the listed countries or once consent is stored;
		// otherwise it shows a non-cancelable dialog whose only button accepts.
		if (!isGDPRRequired(this) || isGDPRAccepted(this)) {
			return false;
		}
		new AlertDialog.Builder(this).setTitle(R.string.gdpr_title).setMessage(getString(R.string.gdpr_message, ((VideoLibraryApp) getApplication()).getPrivacyPolicyUrl())).setCancelable(false)
				.setPositiveButton(R.string.gdpr_accept, new GDPRAcceptListener(this)).show();
		return true;
	}

	protected void onGDPRAccepted() {
		setGDPRAccepted(this, true);
	}

	// Billing

	protected boolean isBillingEnabled() {
		// Billing counts as enabled only when the app defines a pro-version SKU.
		return getProVersionSku() != null;
	}

	protected final void initBilling() {
		// Guarded so that repeat calls reuse the one store; completion of setup arrives through
		// BillingStoreListener.
		if (billingStore == null) {
			billingStore = new BillingStore(new BillingStoreListener(this));
			billingStore.startSetup();
		}
	}

	protected void onBillingSetupFinished(boolean enabled) {
		billingSupported = enabled;
		// A purchase the store already holds is restored; the stand-in store holds none.
		if (enabled && !UsageManager.isFullVersion(this) && billingStore.isPurchased(getProVersionSku())) {
			// This only ever sets the full-version flag to true; it never clears it.
			UsageManager.setFullVersion(this, true);
		}
	}

	final void onPurchaseFinished(String sku, boolean paid) {
		getLogger().log(getClass().getSimpleName() + " purchase finished, sku=" + sku + ", paid=" + paid);
		if (paid) {
			UsageManager.setFullVersion(this, true);
			// runOnUiThread runs the dialog at once on the UI thread, or posts it there when
			// called from another thread.
			runOnUiThread(new UnlockDialogRunnable(this, false));
		} else {
			Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
		}
	}

	protected final void purchaseItem(String sku) {
		// No store, a setup that did not report support, or a null SKU each show the
		// billing-unavailable toast instead of starting a purchase.
		if (billingStore == null || !billingSupported || sku == null) {
			Toast.makeText(this, R.string.billing_not_available, Toast.LENGTH_LONG).show();
			return;
		}
		billingStore.purchase(sku);
	}

	protected final String getProVersionSku() {
		return VideoLibraryApp.getProVersionKey();
	}

	protected final String getProVersionSecondarySku() {
		return VideoLibraryApp.getSecondarySku();
	}

	protected final boolean isUpgradeAvailable() {
		// An upgrade is offered only when billing is enabled and the app is not yet full.
		return isBillingEnabled() && !UsageManager.isFullVersion(this);
	}

	protected final void showUpgradeToFullVersionDialog(String sku, String secondarySku) {
		showUpgradeToFullVersionWithUnlockDialog(sku, secondarySku, true, null, null);
	}

	/**
	 * Offers the purchase of sku (and of secondarySku when given); remoteConfig, when given,
	 * replaces the message.
	 */
	protected final void showUpgradeToFullVersionWithUnlockDialog(String sku, String secondarySku, boolean cancelable, DialogInterface.OnCancelListener onCancel, String remoteConfig) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.upgrade_title).setMessage(remoteConfig != null ? remoteConfig : getString(R.string.upgrade_message))
				.setCancelable(cancelable).setOnCancelListener(onCancel).setPositiveButton(R.string.upgrade_buy, new PurchaseClickListener(this, sku))
				.setNegativeButton(android.R.string.cancel, null);
		// The neutral button appears only with a secondary SKU; each buy button purchases its own
		// SKU.
		if (secondarySku != null) {
			builder.setNeutralButton(R.string.upgrade_buy_secondary, new PurchaseClickListener(this, secondarySku));
		}
		builder.show();
	}

	/**
	 * The app is unlocked: the banner slot goes away.
	 */
	protected void onUnlockFinished() {
		if (bannerContainer != null) {
			bannerContainer.setVisibility(View.GONE);
		}
	}

	// Banner

	/**
	 * Keeps the slot for a banner of the given unit and size; it is hidden in the full version.
	 * The ad stand-ins load no banner, so the slot stays empty.
	 */
	protected final void initBanner(String bannerId, AdSize adSize, ViewGroup container) {
		// Kept even when null; onUnlockFinished then has nothing to hide.
		bannerContainer = container;
		if (container != null) {
			container.setVisibility(UsageManager.isFullVersion(this) ? View.GONE : View.VISIBLE);
		}
	}
}
