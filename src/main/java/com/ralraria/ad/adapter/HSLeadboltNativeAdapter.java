/*
 * Native adapter for the LEADBOLT vendor; loading and display come from HSNativeAdapter, and
 * needShowAdCorner keeps the inherited answer.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.nativeads.base.api.NativeAd;

import java.util.Map;

public class HSLeadboltNativeAdapter extends HSNativeAdapter {
    protected HSLeadboltNativeAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected NativeAd.Vendor getVendor() {
        return NativeAd.Vendor.LEADBOLT;
    }
}
