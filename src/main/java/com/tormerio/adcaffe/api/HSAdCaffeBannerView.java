/*
 * Hosts a banner ad in a centred FrameLayout. load() copies the placement, bid floors and location
 * into a BannerAdLoader and enqueues it on AdCaffeManager's loader queue. The returned ad data is
 * rendered in a fresh BannerWebView. That view's callbacks send impression, resource and click
 * tracking requests through AdCaffeManager's request queue and are forwarded to the
 * BannerViewListener. The loading flag blocks overlapping loads until a success or failure clears
 * it, and destroy() blocks all later loads for good. Setters affect only loads started after they
 * are called.
 */
package com.tormerio.adcaffe.api;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tormerio.commons.utils.AdResult;
import com.tormerio.commons.utils.Logger;
import com.tormerio.adcaffe.core.AdCaffeManager;
import com.tormerio.adcaffe.banner.BannerAdData;
import com.tormerio.adcaffe.banner.BannerWebView;
import com.tormerio.adcaffe.banner.network.BannerAdLoader;
import com.tormerio.adcaffe.banner.network.BannerRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HSAdCaffeBannerView extends FrameLayout {

    private String placementId;
    private Location location;
    private List<Double> bidFloors;
    private BannerViewListener listener;

    private BannerAdLoader adLoader;
    private BannerWebView webView;
    private BannerAdData bannerAdData;

    /**
     * True from load() until the loader fails or the web view reports loaded or failed.
     */
    private boolean loading;
    /**
     * One-way: once set by destroy(), both load() and loadAd() return early.
     */
    private boolean destroyed;

    public interface BannerViewListener {
        void onBannerLoaded(HSAdCaffeBannerView banner);

        void onBannerFailed(HSAdCaffeBannerView banner, AdResult error);

        void onBannerClicked(HSAdCaffeBannerView banner);
    }

    public HSAdCaffeBannerView(Context context) {
        super(context);

        // Wraps the content and sets the view into center.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setLayoutParams(layoutParams);
    }

    /**
     * Tears down the web view and cancels any queued loader, then drops the listener so no further
     * callbacks reach the caller.
     */
    public void destroy(){
        if(webView != null){
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        if(adLoader != null){
            adLoader.cancel();
            adLoader = null;
        }
        listener = null;
        destroyed = true;
        loading = false;
    }

    /**
     * Returns without a callback if a load is in progress or the view is destroyed; otherwise the
     * result arrives through the listener.
     */
    public void load() {
        if(loading) {
            Logger.log("HSAdCaffe", "The ad View is loading, wait");
            return;
        }
        if(destroyed){
            Logger.log("HSAdCaffe", "The ad View is destroyed.");
            return;
        }
        loading = true;

        adLoader = new BannerAdLoader();
        adLoader.setListener(new BannerAdLoader.BannerAdLoaderListener() {
            @Override
            public void onLoaded(BannerAdLoader adLoader, BannerAdData adData) {
                // A null result is treated as no fill and goes through onFailed, so loading is
                // still cleared.
                if(adData != null){
                    bannerAdData = adData;
                    loadAd(adData);
                } else {
                    onFailed(adLoader, new AdResult(AdCaffeConstants.NO_FILL_CODE, AdCaffeConstants.ERROR_MESSAGE));
                }
            }

            @Override
            public void onFailed(BannerAdLoader adLoader, AdResult error) {
                if(listener != null){
                    listener.onBannerFailed(HSAdCaffeBannerView.this, error);
                }
                // Cleared after the listener runs, so a load() called from inside onBannerFailed
                // is rejected as still loading.
                clearLoading();
            }
        });
        adLoader.setPlacementId(placementId);
        adLoader.setBidFloors(bidFloors);
        adLoader.setLocation(location);
        AdCaffeManager.getInstance().getLoaderQueue().enqueue(adLoader);
    }

    /**
     * Returns -1 until ad data has arrived; after that it reports the most recently received ad.
     */
    public double getCPM() {
        if(bannerAdData == null) {
            return -1;
        }
        return bannerAdData.getCpm();
    }

    public void setBannerListener(BannerViewListener listener) {
        this.listener = listener;
    }

    public void setBidFloors(List<Double> floors) {
        // Copies the list, so later changes to the caller's list do not reach a load; null stays
        // null.
        bidFloors = floors == null ? null : new ArrayList<>(floors);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPlacementID(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Builds one query suffix and appends it to each resource report URL of the ad. For the URL
     * list ["a b"] the suffix is "&monu=3&resource_url%5B%5D=a+b", and the parameter is repeated
     * once per loaded URL.
     */
    private void reportResourceUrls(BannerAdData adData, List<String> urls) {
        if(adData == null || urls == null){
            return;
        }
        StringBuilder extraBuilder = new StringBuilder();
        extraBuilder.append("&monu=");
        extraBuilder.append(3);
        String encoding = "UTF-8";
        for(String url : urls){
            try {
                url = URLEncoder.encode(url, encoding);
                extraBuilder.append("&resource_url%5B%5D=");
                extraBuilder.append(url);
            } catch (UnsupportedEncodingException e) {
                // will never happen
                e.printStackTrace();
                if (Logger.isDebugging()) {
                    throw new AssertionError();
                }
            }
        }
        String extra = extraBuilder.toString();
        List<String> resourceUrls = adData.getResourceReportUrls();
        // Each report URL gets the same suffix and is sent as its own BannerRequest.
        for(String resourceUrl : resourceUrls){
            String url = resourceUrl + extra;
            BannerRequest request = new BannerRequest(url);
            AdCaffeManager.getInstance().getRequestQueue().enqueue(request);
        }
    }

    /**
     * Enqueues one request per impression URL; nothing is sent for null ad data.
     */
    private void reportImpressions(BannerAdData adData){
        if(adData != null) {
            for (String url : adData.getImpressionUrls()) {
                BannerRequest request = new BannerRequest(url);
                AdCaffeManager.getInstance().getRequestQueue().enqueue(request);
            }
        }
    }

    private void reportClick(BannerAdData adData) {
        if(adData != null){
            for(String url : adData.getClickUrls()){
                BannerRequest request = new BannerRequest(url);
                AdCaffeManager.getInstance().getRequestQueue().enqueue(request);
            }
        }
    }

    /**
     * Also guards ad data delivered after destroy(), since the loader callback calls this
     * directly.
     */
    private void loadAd(BannerAdData adData) {
        if(destroyed){
            Logger.log("HSAdCaffe", "The ad View is destroyed.");
            return;
        }
        // BannerWebView.loadAd accepts one ad per instance, so each ad needs a new view and the
        // old one is stopped, detached and destroyed first.
        if(webView != null) {
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
        }
        webView = new BannerWebView(getContext());
        webView.setListener(new BannerWebView.BannerWebViewListener() {
            @Override
            public void onClicked(BannerWebView banner) {
                // Uses the field, that is the latest ad data, rather than the data this view was
                // created with.
                reportClick(bannerAdData);
                if(listener != null) {
                    listener.onBannerClicked(HSAdCaffeBannerView.this);
                }
            }

            @Override
            public void onFailed(BannerWebView banner, AdResult error) {
                if(listener != null) {
                    listener.onBannerFailed(HSAdCaffeBannerView.this, error);
                }
                clearLoading();
            }

            @Override
            public void onLoaded(BannerWebView banner,List<String> loadedResourceUrls) {
                reportImpressions(bannerAdData);
                reportResourceUrls(bannerAdData, loadedResourceUrls);
                if(listener != null) {
                    listener.onBannerLoaded(HSAdCaffeBannerView.this);
                }
                // As with failures, the listener runs before loading is cleared.
                clearLoading();
            }
        });
        // Added before loading because BannerWebView.loadAd changes the layout params it gets from
        // its parent to set the ad's size.
        addView(webView);
        webView.loadAd(adData);
    }

    private void clearLoading() {
        loading = false;
    }

}
