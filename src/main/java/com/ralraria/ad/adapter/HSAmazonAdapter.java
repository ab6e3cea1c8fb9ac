/*
 * Loads an Amazon banner through AdLayout and forwards its events to the base adapter. The app key
 * from "id1" is registered once for all instances, guarded by a static flag that is reset if
 * registration throws. loadAd then creates the layout, stores it in bannerView, makes this adapter
 * its listener and requests an ad with default targeting. unloadAd clears the listener and
 * destroys the layout before the base cleanup.
 */
package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HSAmazonAdapter extends HSAdAdapter implements AdListener {

    /**
     * Static, so it is shared by every instance: only the first successful loadAd registers the
     * app key.
     */
    private static boolean firstTime = true;

    protected HSAmazonAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        if (firstTime) {
            firstTime = false;
            try {
                AdRegistration.setAppKey((String) adItem.get("id1"));
            } catch (final Exception e) {
                // The flag is reset so a later loadAd tries registration again.
                firstTime = true;
                // The failure is reported 100 ms later from the Timer's background thread instead
                // of from inside loadAd, and the timer cancels itself after that single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        adapterDidFail(e);
                        timer.cancel();
                    }
                }, 100);
                return;
            }
        }

        // The cast needs an Activity; a plain application Context would throw ClassCastException
        // here.
        AdLayout adView = new AdLayout((Activity) getContext());
        bannerView = adView;
        adView.setListener(HSAmazonAdapter.this);
        adView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        AdTargetingOptions operations = new AdTargetingOptions();
        adView.loadAd(operations);

    }

    /**
     * Collapse and dismiss both end the expanded state, so each reports a dismissed fullscreen ad.
     */
    @Override
    public void onAdCollapsed(Ad arg0) {
        adapterDidDismissFullscreenAd();
    }

    @Override
    public void onAdDismissed(Ad arg0) {
        adapterDidDismissFullscreenAd();
    }

    /**
     * Expansion comes from user interaction, so it is counted as a click before the fullscreen
     * notice.
     */
    @Override
    public void onAdExpanded(Ad arg0) {
        adapterDidClickBannerAd();
        adapterWillPresentFullscreenAd();

    }

    @Override
    public void onAdFailedToLoad(Ad arg0, AdError error) {
        Exception e = new Exception(error.getMessage());
        adapterDidFail(e);
    }

    @Override
    public void onAdLoaded(Ad arg0, AdProperties arg1) {
        adapterDidFinishLoading();
    }

    /**
     * The listener is cleared before destroy so the destroyed layout no longer calls back into
     * this adapter.
     */
    @Override
    public void unloadAd() {
        if (null != bannerView) {
            ((AdLayout) bannerView).setListener(null);
            ((AdLayout) bannerView).destroy();
        }
        super.unloadAd();
    }
}
