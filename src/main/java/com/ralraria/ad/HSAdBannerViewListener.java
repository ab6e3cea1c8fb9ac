/*
 * Callbacks reporting banner loading, fullscreen presentation and dismissal, and leaving the app.
 */
package com.ralraria.ad;

public interface HSAdBannerViewListener {
    public void bannerViewDidLoadAd();
    public void bannerViewWillLeaveApplication();
    public void bannerViewWillPresentFullscreenAd();
    public void bannerViewDidDismissFullscreenAd();
}
