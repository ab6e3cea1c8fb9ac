/*
 * Runs a MoPub banner that is first given an Amazon bid. loadAd registers the Amazon app key once
 * per process, then creates a 320x50 bid loader keyed by "id2" and a MoPubView wrapped in a
 * FrameLayout that becomes bannerView. When the bid succeeds, the MoPub unit "id3" is loaded with
 * the bid's keywords and autorefresh turned off. If the bid fails, MoPub is never loaded. MoPub
 * banner events are then mapped onto the base adapter callbacks.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.tormerio.commons.utils.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HSAmazonMopubAdapter extends HSMopubAdapter implements MoPubView.BannerAdListener {

    /**
     * Separate from HSAmazonAdapter's flag, so each class registers the app key on its own first
     * load.
     */
    static boolean firstTime = true;
    DTBAdLoader adLoader;
    MoPubView moPubView;

    protected HSAmazonMopubAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    public void loadAd() {
        if (firstTime) {
            firstTime = false;
            try {
                AdRegistration.setAppKey((String) adItem.get("id1"));
                if (Logger.isDebug()) {
                    AdRegistration.enableTesting(true);
                }
            } catch (final Exception e) {
                // Reset so a later loadAd retries registration; the failure is sent 100 ms later
                // from a Timer thread, which cancels itself first.
                firstTime = true;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        adapterDidFail(e);
                    }
                }, 100);
                return;
            }
        }
        // A loader from an earlier loadAd is stopped before it is replaced, so its late bid cannot
        // drive this view.
        if (adLoader != null) {
            adLoader.stop();
        }
        adLoader = DTBAdLoader.Factory.createAdLoader(getContext());
        adLoader.setSizes(new DTBAdSize(320, 50, (String) adItem.get("id2")));

        moPubView = new MoPubView(getContext());

        // The wrapper, not the MoPubView, is stored in bannerView, which unloadAd relies on when
        // it casts to FrameLayout.
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(moPubView);

        bannerView = layout;

        moPubView.setBannerAdListener(HSAmazonMopubAdapter.this);
        // These app keywords are set before the bid; onSuccess calls setKeywords again with the
        // bid's MoPub keywords.
        if (null != keywords) {
            moPubView.setKeywords(keywords);
        }
        if (null != location) {
            moPubView.setLocation(location);
        }

        // The MoPub request waits for the Amazon bid: only onSuccess starts it, and onFailure ends
        // the attempt through adapterDidFail.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                adapterDidFail(new Exception("Error Code:" + adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                moPubView.setAdUnitId((String) adItem.get("id3"));
                moPubView.setKeywords(dtbAdResponse.getMoPubKeywords());
                moPubView.setAutorefreshEnabled(false);
                moPubView.loadAd();
            }
        });
    }

    @Override
    public void onBannerClicked(MoPubView arg0) {
        adapterDidClickBannerAd();
    }

    @Override
    public void onBannerCollapsed(MoPubView arg0) {
        adapterDidDismissFullscreenAd();
    }

    @Override
    public void onBannerExpanded(MoPubView arg0) {
        adapterWillPresentFullscreenAd();
    }

    @Override
    public void onBannerFailed(MoPubView arg0, MoPubErrorCode error) {
        adapterDidFail(new Exception("Error Code:" + error));
    }

    @Override
    public void onBannerLoaded(MoPubView arg0) {
        adapterDidFinishLoading();
    }

    /**
     * Order: the MoPub listener is cleared and the view destroyed, the wrapper emptied, then any
     * pending bid loader stopped.
     */
    @Override
    public void unloadAd() {
        if (moPubView != null) {
            moPubView.setBannerAdListener(null);
            moPubView.destroy();
        }
        ((FrameLayout) bannerView).removeAllViews();
        if (adLoader != null) {
            adLoader.stop();
        }
    }
}
