/*
 * Renders the ad stored on a BannerView and records its impression. display reads the view's
 * current Ad. Markup ads (isadm 1) are loaded as HTML into the view's web view. Other ads pass the
 * first URL of the ad material, together with the view's image view, to e_2. Both paths report the
 * impression through the view's tracker with the caller's request and placement ids. Any
 * exception, such as an empty material URL list, hides the view.
 */
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.a.a.e_2;
import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.AdCaffeConstants;
import com.ad.adcaffe.network.AdNetworkLoader;

/**
 * Displays the ad attached to a {@link BannerView} in its web view or image view
 * and tracks the impression.
 */
public final class BannerController {
    Context context;
    AdNetworkLoader loader;
    BannerView bannerView;
    private BannerView.BannerAdListener listener;
    private com.ad.adcaffe.Model.Ad ad;

    public BannerController(Context context, BannerView bannerView) {
        this.context = context;
        this.bannerView = bannerView;
        // The listener is copied once here, so a listener set on the view later does not reach
        // this field.
        this.listener = bannerView.getBannerAdListener();
        loader = new AdNetworkLoader(context);
    }

    public final void display(String reqID, String placementID) {
        try{
            ad = bannerView.getAdDisplayed();
            if (ad != null) {
                if (ad.isadm==1) {
                    bannerView.setVisibility(View.VISIBLE);
                    // The view is made visible first, and the impression is recorded right after
                    // the load is requested, not when the page finishes.
                    bannerView.getWebView().loadDataWithBaseURL(null, ad.adm, "text/html", "UTF-8", null);
                    bannerView.getTracker().trackImpression(ad, reqID,placementID);
                    bannerView.getBannerAdListener();
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                    e_2.b
                            (context)
                            .a(ad.ad.urls.get(0))
                            .a(bannerView.getImageView());
                    bannerView.getTracker().trackImpression(ad, reqID,placementID);
                    bannerView.getBannerAdListener();
                }
            } else {
                // With no ad attached, the banner stays hidden rather than showing an empty frame.
                bannerView.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            // A failure part-way through display hides the view, so a half-rendered banner is not
            // left on screen.
            bannerView.setVisibility(View.GONE);
            com.google.a.a.a.a.a.a_2.a(e);
            Log.e(AdCaffeConstants.TAG, "display ad failed");
        }

    }

}
