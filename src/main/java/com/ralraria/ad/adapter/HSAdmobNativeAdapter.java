/*
 * Native adapter for the ADMOB vendor; the shared HSNativeAdapter loading does the work, and this
 * class answers true to needShowAdCorner.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.nativeads.base.api.NativeAd;

import java.util.Map;

public class HSAdmobNativeAdapter extends HSNativeAdapter {

    protected HSAdmobNativeAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected NativeAd.Vendor getVendor() {
        return NativeAd.Vendor.ADMOB;
    }

    @Override
    protected boolean needShowAdCorner() {
        return true;
    }
}
