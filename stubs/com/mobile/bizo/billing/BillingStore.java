/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It always answers
 * unpaid: setup succeeds, nothing is owned and every purchase ends unpaid. Only a test's own call
 * to setPaid can make a SKU count as paid.
 */
package com.mobile.bizo.billing;

import java.util.HashSet;
import java.util.Set;

public final class BillingStore {

	public interface Listener {
		void onSetupFinished(boolean supported);

		void onPurchaseFinished(String sku, boolean paid);
	}

	private static final Set<String> paidSkus = new HashSet<String>();

	private Listener listener;

	public BillingStore(Listener listener) {
		this.listener = listener;
	}

	/** For tests only: marks a SKU as paid (or unpaid again). */
	public static synchronized void setPaid(String sku, boolean paid) {
		if (paid) {
			paidSkus.add(sku);
		} else {
			paidSkus.remove(sku);
		}
	}

	public void startSetup() {
		if (listener != null) {
			listener.onSetupFinished(true);
		}
	}

	public boolean isPurchased(String sku) {
		synchronized (BillingStore.class) {
			return sku != null && paidSkus.contains(sku);
		}
	}

	public void purchase(String sku) {
		if (listener != null) {
			listener.onPurchaseFinished(sku, isPurchased(sku));
		}
	}

	public void release() {
		listener = null;
	}
}
