package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.ralraria.ad.HSAdBannerSize;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

public class HSInMobiAdapter extends HSAdAdapter implements IMBannerListener {
    /**
     * Static, so InMobi.initialize runs once per process with the first adapter's account id.
     * Later adapters with a different id1 do not reinitialize.
     */
    private static boolean isFirstTime = true;
    
    protected HSInMobiAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        String accountId = (String) adItem.get("id1");

        if (isFirstTime) {
            isFirstTime = false;
            // The context must be an Activity, or this cast throws ClassCastException.
            InMobi.initialize((Activity)this.getContext(), accountId);
        }

        // InMobi ad unit size codes
        int inMobiBannerSize;

        // Landscape pad and any other size fall through to code 11.
        if (this.bannerSize == HSAdBannerSize.PhoneBanner) {
            inMobiBannerSize = 15;
        }
        else if (this.bannerSize == HSAdBannerSize.PadBannerPortrait) {
            inMobiBannerSize = 12;
        }
        else {
            inMobiBannerSize = 11;
        }

        IMBanner bannerView = new IMBanner((Activity)this.getContext(), accountId, inMobiBannerSize);
        bannerView.setRefreshInterval(-1);
        bannerView.setIMBannerListener(this);
        // Stored before loading so unloadAd can destroy the banner even if no load callback ever
        // arrives.
        this.bannerView = bannerView;

        if (this.keywords != null) {
            bannerView.setKeywords(this.keywords);
        }

        bannerView.loadBanner();
    }

    @Override
    public void unloadAd() {
        if (this.bannerView != null) {
            IMBanner bannerView = (IMBanner) this.bannerView;
            // The listener is detached before destroy so the unloaded adapter gets no further
            // callbacks.
            bannerView.setIMBannerListener(null);
            bannerView.destroy();
        }

        // Base cleanup runs only after the SDK banner is torn down.
        super.unloadAd();
    }

    /**
     * @brief   Notification that the banner was interacted with; reported as a click.
     */
    @Override
    public void onBannerInteraction(IMBanner imBanner, Map<String, String> params) {
        this.adapterDidClickBannerAd();
    }

    /**
     * @brief   Notification that the banner request failed.
     */
    @Override
    public void onBannerRequestFailed(IMBanner imBanner, IMErrorCode errorCode) {
        // Only the error code's text survives, as the exception message.
        this.adapterDidFail(new Exception(errorCode.toString()));
    }

    /**
     * @brief   Notification that the banner request was successful and that a banner has been downloaded.
     */
    @Override
    public void onBannerRequestSucceeded(IMBanner imBanner) {
        this.adapterDidFinishLoading();
    }

    /**
     * @brief   Notification that the full screen associated with the banner was dismissed, and control is
     *          going back to the app.
     */
    @Override
    public void onDismissBannerScreen(IMBanner imBanner) {
        this.adapterDidDismissFullscreenAd();
    }

    /**
     * @brief   Notification that the banner will leave the application.
     */
    @Override
    public void onLeaveApplication(IMBanner imBanner) {
        this.adapterWillLeaveApplication();
    }

    /**
     * @brief   Used to tell the app that it will present a full screen view.
     */
    @Override
    public void onShowBannerScreen(IMBanner imBanner) {
        this.adapterWillPresentFullscreenAd();
    }
}
