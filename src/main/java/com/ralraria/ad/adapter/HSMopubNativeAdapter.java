/*
 * Uses the shared native-banner loading in HSNativeAdapter with the MOPUB vendor, and shows the ad
 * corner badge when the policy mode is POLICY or unset.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.nativeads.base.api.NativeAd;

import java.util.Map;

public class HSMopubNativeAdapter extends HSNativeAdapter {

	protected HSMopubNativeAdapter(Map<String, Object> dict, Context context) {
		super(dict, context);
	}

	@Override
	protected NativeAd.Vendor getVendor() {
		return NativeAd.Vendor.MOPUB;
	}

	@Override
	protected boolean needShowAdCorner() {
		return true;
	}
}
