/*
 * Runs a MoPub banner whose keywords carry a pre-bid from AppNexus PriceCheck. setEnvironment must
 * first register each AppNexusMopub ad item's PriceCheck unit, recording ids in a static set so
 * repeated calls skip units already set up. loadAd reads the AppNexus id ("id1"), the PriceCheck
 * unit ("id2") and the MoPub unit ("id3"), builds an autorefresh-off MoPubView in bannerView, and
 * asks PriceCheck to attach the top bid. onAttachComplete then starts the MoPub load and detaches
 * the used bid.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubBanner;
import com.appnexus.pricecheck.core.AdUnit;
import com.appnexus.pricecheck.core.BannerAdUnit;
import com.appnexus.pricecheck.core.PriceCheck;
import com.appnexus.pricecheck.core.PriceCheckException;
import com.appnexus.pricecheck.demand.appnexus.AppNexusDemandSource;
import com.ralraria.ad.AdNetwork;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.MapReader;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HSAppNexusMopubAdapter extends HSMopubAdapter implements PriceCheckForMoPubBanner.OnAttachCompleteListener {

    /**
     * Every PriceCheck banner unit is registered with this single 320x50 size.
     */
    static final int kAppNexus_BannerHeight = 50;
    static final int kAppNexus_BannerWidth = 320;
    /**
     * Passed as the wait limit to attachTopBidWhenReady.
     */
    static final int kAppNexus_AttatchTopBidWhenReady_Timeout = 100;
    /**
     * Static, so it is shared across all instances and setEnvironment calls; it holds auction ids
     * recorded after a successful init.
     */
    private static final Set<String> initedAdUnitSet = new HashSet<>();

    protected HSAppNexusMopubAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    /**
     * Items are skipped when their type is not AppNexusMopub, when "id1" is missing (read as -1),
     * when "id2" is empty, or when that unit was already set up; with nothing left,
     * PriceCheck.init is not called.
     */
    public static void setEnvironment(Context context, List<Map<String, Object>> adItemList) {
        List<AdUnit> adUnits = new ArrayList<AdUnit>();
        for (Map<String, Object> adItem: adItemList) {
            if (AdNetwork.of(adItem.get("adType")) == AdNetwork.AppNexusMopub) {
                int appNexusId   = MapReader.getInt(adItem, -1, "id1");
                String priceCheckAdUnitId = MapReader.getString(adItem, "id2");

                if (appNexusId == -1 || TextUtils.isEmpty(priceCheckAdUnitId)) {
                    continue;
                }

                if (initedAdUnitSet.contains(priceCheckAdUnitId)) {
                    Logger.info("HSAds", String.format("adUnitID(%s) has already been inited", priceCheckAdUnitId));
                    continue;
                }

                AppNexusDemandSource appNexusDemandSource = new AppNexusDemandSource(appNexusId);
                BannerAdUnit adUnit = new BannerAdUnit(priceCheckAdUnitId);
                adUnit.addDemandSource(appNexusDemandSource);
                adUnit.addSize(kAppNexus_BannerWidth, kAppNexus_BannerHeight);

                adUnits.add(adUnit);
            }
        }

        // On PriceCheckException nothing is recorded, so the next call tries all of these units
        // again.
        if (adUnits.size() > 0) {
            try {
                PriceCheck.init(context, adUnits);
            } catch (PriceCheckException e) {
                if (Logger.isDebug()) {
                    e.printStackTrace();
                }
                return;
            }

            for (AdUnit adUnit: adUnits) {
                initedAdUnitSet.add(adUnit.getAuctionId());
            }
        }
    }

    @Override
    public void loadAd() {
        int appNexusID   = MapReader.getInt(adItem, -1, "id1");
        String priceCheckAdUnitID = MapReader.getString(adItem, "id2");
        String moPubID   = MapReader.getString(adItem, "id3");

        // A missing id ends the load here with only a log line; no adapter callback is raised and
        // bannerView is left unchanged.
        if (appNexusID == -1 || TextUtils.isEmpty(moPubID) || TextUtils.isEmpty(priceCheckAdUnitID)) {
            Logger.info("HSAd", "appNexusID is null or moPubID is null");
            return;
        }

        MoPubView moPubView = new MoPubView(getContext());
        bannerView = moPubView;

        moPubView.setAdUnitId(moPubID);
        if (null != keywords) {
            moPubView.setKeywords(keywords);
        }
        if (null != location) {
            moPubView.setLocation(location);
        }
        // Autorefresh is off so the view only loads through onAttachComplete below.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(this);

        // This adapter is the completion listener; the MoPub request itself starts in
        // onAttachComplete.
        PriceCheckForMoPubBanner.attachTopBidWhenReady(moPubView, priceCheckAdUnitID, this, kAppNexus_AttatchTopBidWhenReady_Timeout);
    }

    @Override
    public void onAttachComplete(final MoPubView moPubView) {
        Logger.info("HSAd", "Mopub banner bid ready, the keywords : " + moPubView.getKeywords());
        moPubView.loadAd();
        PriceCheckForMoPubBanner.detachUsedBid(moPubView);
    }
}
