/*
 * Renders the bid held by an InterstitialView. HTML markup goes into the web view, and otherwise
 * the first image URL is loaded into the image view. Either way the impression is tracked and
 * onAdDisplayed is fired; with no bid, the view is hidden and onAdNotReady is fired.
 */
package com.ad.adcaffe.adview.interstitial;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.AdNetworkLoader;

public final class InterstitialViewController {
    InterstitialView view;
    Context context;
    AdNetworkLoader loader;
    private InterstitialView.InterstitialEventListener adListener;
    private Ad displayedAd;

    public InterstitialViewController(Context context, InterstitialView view) {
        this.context = context;
        this.view = view;
        adListener = this.view.getInterstitialAdListener();
        loader = new AdNetworkLoader(context);
    }

    /**
     * Works on the view passed in, not the field. isadm 1 selects the markup path, which loads
     * with a null base URL; otherwise the first entry of ad.urls is used, and a list without
     * entries throws here.
     */
    public final void renderAd(InterstitialView view, String showreqid, String placementId) {
        displayedAd = view.getAdDisplayed();
        if(displayedAd != null) {
            if(displayedAd.isadm == 1) {
                view.setVisibility(View.VISIBLE);
                view.getImageWebView().loadDataWithBaseURL(null, displayedAd.adm, "text/html", "UTF-8", null);
                view.getTracker().trackImpression(displayedAd, showreqid, placementId);
                view.getInterstitialAdListener().onAdDisplayed();
            } else {
                view.setVisibility(View.VISIBLE);
                Glide.with(context).load(displayedAd.ad.urls.get(0)).into(view.getImageView());
                view.getTracker().trackImpression(displayedAd, showreqid, placementId);
                view.getInterstitialAdListener().onAdDisplayed();
            }

        } else {
            view.setVisibility(View.GONE);
            view.getInterstitialAdListener().onAdNotReady();
        }

    }
}
