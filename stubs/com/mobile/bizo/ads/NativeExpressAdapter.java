/*
 * Stand-in for the maker's native-ads adapter (com.mobile.bizo.ads.NativeExpressAdapter). No ad ever
 * loads: the adapter lists every user item, in order, and has no ad slots.
 */
package com.mobile.bizo.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdSize;

import java.util.List;

public abstract class NativeExpressAdapter extends BaseAdapter {

	/** Where ads would go; the stand-in places none. */
	public static class NativeAdsConfig {
		public NativeAdsConfig(int firstAdPosition, int adInterval, int maxAdCount, AdSize adSize, String configUrl) {
		}
	}

	private final List userItems;

	public NativeExpressAdapter(Context context, List userItems, NativeAdsConfig adsConfig, NativeAdsManager adsManager,
			NativeAdsComposer adsComposer) {
		this.userItems = userItems;
	}

	public abstract View getNonAdItemView(Object userItem, int userPosition, View reusableView, ViewGroup parent);

	public Object getUserItemFromAdapterItem(Object adapterItem) {
		return adapterItem;
	}

	public void destroyAds() {
	}

	@Override
	public int getCount() {
		return userItems.size();
	}

	@Override
	public Object getItem(int position) {
		return userItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getNonAdItemView(userItems.get(position), position, convertView, parent);
	}
}
