/*
 * Adapts BillingStore.Listener to BaseActivity: each callback calls the activity's method of the
 * same name with the same arguments, adding no logic and keeping the caller's thread.
 */
package com.mobile.bizo.videolibrary;

import com.mobile.bizo.billing.BillingStore;

/**
 * Hands the billing store's answers to the activity.
 */
final class BillingStoreListener implements BillingStore.Listener {
	private BaseActivity activity;

	BillingStoreListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSetupFinished(boolean supported) {
		activity.onBillingSetupFinished(supported);
	}

	@Override
	public final void onPurchaseFinished(String sku, boolean paid) {
		activity.onPurchaseFinished(sku, paid);
	}
}
