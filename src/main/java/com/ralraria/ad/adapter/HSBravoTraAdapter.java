/*
 * Wraps the BravoTra SDK banner as an ad adapter: loadAd builds and starts a banner, and the SDK's
 * listener callbacks are forwarded to the base adapter's load, failure and click notifications.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.view.View;

import com.bravotra.sdk.Banner;
import com.bravotra.sdk.BannerListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSBravoTraAdapter extends HSAdAdapter implements BannerListener {
    protected HSBravoTraAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected void loadAd() {
        // The "id1" entry of the ad item is used as the inventory hash; the cast throws if that
        // entry holds a non-String value.
        String appKey = (String) adItem.get("id1");

        Banner banner = new Banner(this.getContext(), 320, 50);
        banner.setInventoryHash(appKey);
        banner.setStrictSize(false);
        banner.setRefresh(0);
        // The listener is attached before load() so a result reported during loading still reaches
        // this adapter.
        banner.setListener(this);
        banner.load();
        this.bannerView = banner;
    }

    @Override
    protected void unloadAd() {
        // Skipped when no banner was created, e.g. if loadAd was never called.
        if (this.bannerView != null) {
            Banner banner = (Banner) this.bannerView;
            banner.onDestroy();
        }

        super.unloadAd();
    }

    @Override
    public void onBannerError(View view, Exception e) {
        // Only the message is rewrapped, so the SDK exception's type and stack trace are not
        // passed on.
        this.adapterDidFail(new Exception(e.getMessage()));
    }

    @Override
    public void onBannerLoaded(View view) {
        this.adapterDidFinishLoading();
    }

    @Override
    public void onBannerClosed(View view) {
    }

    @Override
    public void onBannerFinished(View view) {

    }

    @Override
    public void onBannerClicked(View view) {
        this.adapterDidClickBannerAd();
    }

    @Override
    public boolean onCustomEvent(JSONArray jsonArray, JSONObject jsonObject) {
        return false;
    }
}
