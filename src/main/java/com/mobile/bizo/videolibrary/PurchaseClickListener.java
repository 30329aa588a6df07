package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

final class PurchaseClickListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;
	private String sku;

	PurchaseClickListener(BaseActivity activity, String sku) {
		this.activity = activity;
		this.sku = sku;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.purchaseItem(sku);
	}
}
