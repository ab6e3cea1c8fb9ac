/*
 * Native adapter for the FACEBOOK vendor; it asks for the ad corner and replaces the shown-enough
 * check with an elapsed-time test.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.nativeads.base.api.NativeAd;

import java.util.Map;

public class HSFacebookNativeAdapter extends HSNativeAdapter {

    protected HSFacebookNativeAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected NativeAd.Vendor getVendor() {
        return NativeAd.Vendor.FACEBOOK;
    }

    /**
     * True when the clock reads earlier than startShowAdTime or over getAdTimeInterval() seconds
     * have passed; an interval of 20 needs more than 20000 ms.
     */
    @Override
    public boolean isShownEnough() {
        return System.currentTimeMillis() < startShowAdTime || System.currentTimeMillis() - startShowAdTime > getAdTimeInterval() * 1000.0F;
    }

    @Override
    protected boolean needShowAdCorner() {
        return true;
    }

}
