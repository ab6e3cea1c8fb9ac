/*
 * Initializes the MoPub SDK, keeps its GDPR consent in line with GdprSettings, and wires bidding
 * child adapters into MoPub banner and interstitial adapters. Init finishes asynchronously:
 * initSdk posts MoPub.initializeSdk to the supplied handler and sets initializing. Only the SDK's
 * listener sets initialized, clears initializing, pushes consent and broadcasts a finish
 * notification. The caller's callback is posted right after initializeSdk starts, so it can run
 * before the SDK reports finished; code that needs the finished SDK can wait for the broadcast.
 * updateConsent only logs unless MoPub reports itself initialized.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter;
import net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.notification.Broadcaster;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.DataUtils;
import net.vallara.ads.common.utils.thread.AcbHandlerManager;
import net.vallara.gdpr.GdprSettings;

public final class MopubCommon
{
    /**
     * Set only by the initialization listener, once the SDK reports that it has finished.
     */
    private static volatile boolean initialized = false;
    /**
     * True from a returned initializeSdk call until the listener fires, which stops a second
     * queued task from starting init again. If the call throws, it stays false so a later call can
     * retry.
     */
    private static volatile boolean initializing = false;

    /**
     * Runs on the shared work handler and changes consent only when the SDK is initialized and
     * reports that GDPR applies; a null gdprApplies counts as not applying.
     */
    public static synchronized void updateConsent()
    {
        AcbHandlerManager.getInstance().workHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (MoPub.isSdkInitialized())
                {
                    PersonalInfoManager setting = MoPub.getPersonalInformationManager();
                    if (setting != null)
                    {
                        if (setting.gdprApplies() != null && setting.gdprApplies())
                        {
                            String cacheKey = AcbCacheStore.startRecord("adapter_init_gdpr", "vendor", "MOPUB");
                            try
                            {
                                // Consent state 1 grants consent; any other state revokes it.
                                if (GdprSettings.getInstance().getConsentState() == 1)
                                {
                                    setting.grantConsent();
                                }
                                else
                                {
                                    setting.revokeConsent();
                                }
                            }
                            finally
                            {
                                AcbCacheStore.endRecord(cacheKey);
                            }

                            if (GdprSettings.getInstance().getConsentState() == 1)
                            {
                                setting.grantConsent();
                            }
                            else
                            {
                                setting.revokeConsent();
                            }
                        }
                        // The consent data links are logged whenever the manager is non-null,
                        // whether or not GDPR applies.
                        ConsentData data = setting.getConsentData();
                        AcbLog.debug("MopubAdCommon", "Mopub is collect " + MoPub.canCollectPersonalInformation());
                        AcbLog.debug("MopubAdCommon", data.getCurrentPrivacyPolicyLink());
                        AcbLog.debug("MopubAdCommon", data.getCurrentVendorListLink());
                    }
                    else
                    {
                        AcbLog.debug("MopubAdCommon", "PersonalInfoManager is empty");
                    }
                }
                else
                {
                    AcbLog.debug("MopubAdCommon", "Mopub is not initialized!!!");
                }
            }
        });
    }


    public static synchronized void initSdk(final Application application, final Runnable runnable, Handler handler)
    {
        if (initialized)
        {
            if (runnable != null)
            {
                runnable.run();
            }
            return;
        }

        // The app id is resolved on the caller's thread before anything is posted, trying the
        // native, banner and interstitial keys in turn. With none set, the callback runs inline
        // and neither flag changes, so each later call looks again.
        String appId = RemoteConfig.getString("", new String[]{"adAdapter", "mopubnative", "appid"});
        if (TextUtils.isEmpty(appId))
        {
            appId = RemoteConfig.getString("", new String[]{"adAdapter", "mopubbanner", "appid"});
        }

        if (TextUtils.isEmpty(appId))
        {
            appId = RemoteConfig.getString("", new String[]{"adAdapter", "mopubinterstitial", "appid"});
        }
        if (TextUtils.isEmpty(appId))
        {
            if (runnable != null)
            {
                runnable.run();
            }
            return;
        }

        // Called by MoPub when init finishes. updateConsent only posts its work, so the flags
        // below are set and the broadcast sent before the consent push actually runs.
        final SdkInitializationListener initializationListener = new SdkInitializationListener()
        {
            @Override
            public void onInitializationFinished()
            {
                GdprSettings.getInstance().isGranted();
                updateConsent();

                initialized = true;
                initializing = false;

                Broadcaster.sendNotification("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH");
            }
        };

        final Handler callbackHandler = new Handler();
        final String finalAppId = appId;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Both flags are checked, so tasks queued while init is in flight do nothing
                    // except post their callback.
                    if (!initializing && !initialized)
                    {
                        AcbLog.debug("MopubAdCommon", "initialize");
                        String cacheKey = AcbCacheStore.startRecord("adapter_init", "vendor", "MOPUB");
                        try
                        {
                            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(finalAppId).build();
                            MoPub.initializeSdk(application.getApplicationContext(), sdkConfiguration, initializationListener);
                        }
                        finally
                        {
                            AcbCacheStore.endRecord(cacheKey);
                        }
                        initializing = true;
                    }
                }
                catch (Throwable e)
                {
                    AcbLog.error("MopubAdCommon", "init exception:  " + Log.getStackTraceString(e));
                    try
                    {
                        CrashlyticsCore.getInstance().logException(e);
                    }
                    catch (Throwable throwable)
                    {
                    }
                }
                finally
                {
                    // Posted as soon as this task ends, which can be before
                    // onInitializationFinished fires, so initialized may still be false when the
                    // callback runs.
                    if (runnable != null)
                    {
                        callbackHandler.post(runnable);
                    }
                }
            }
        });
    }

    /**
     * Wires bidding the same way as the DFP variant: one child adapter for each biddingIds entry,
     * with each entry map changed in place to set biddingIds to "MOPUB", and the list stored on
     * the original adapter, replacing any earlier one. The original first id is added to ids only
     * when absent. For example, ids [a] with original id b becomes [a, b] and stays that way on a
     * repeat call.
     */
    public static void setupBidding(final Context context, final AcbPlacement originalPlacement, final AcbBannerAdapter originalAdapter)
    {

        final List<AcbBannerAdapter> ads = new ArrayList<>();

        final List<Map<Object, Object>> biddingInfo = (List<Map<Object, Object>>) DataUtils.getList(originalPlacement.config, "biddingIds");
        if (biddingInfo != null && biddingInfo.size() > 0)
        {
            for (int i = 0; i < biddingInfo.size(); i++)
            {
                Map<Object, Object> bidInfo = biddingInfo.get(i);
                bidInfo.put("biddingIds", "MOPUB");
                List<String> ids = (List<String>) bidInfo.get("ids");
                if (!ids.contains(originalPlacement.ids[0]))
                {
                    ids.add(originalPlacement.ids[0]);
                }

                final AcbPlacement bidPlacement = AcbPlacement.create(bidInfo, originalPlacement.placementName, originalPlacement.placementType);
                bidPlacement.extras = originalPlacement.extras;

                AcbBannerAdapter bidAd = AcbBannerAdapter.create(context, bidPlacement);
                if (bidAd != null)
                {
                    bidAd.loadListener = new AcbBannerAdapter.AdLoadListener()
                    {
                        @Override
                        public void onLoaded(List<AdItem> ads, AcbCallback callback)
                        {
                            // Success needs a non-null ads list and a null callback. Otherwise the
                            // callback goes to onLoadFailed for interstitials or to deliverResult
                            // for banners.
                            if (ads != null && callback == null)
                            {
                                if (originalAdapter instanceof MopubInterstitialAdapter)
                                {
                                    ((MopubInterstitialAdapter) originalAdapter).onAdsLoaded(ads);
                                }
                                else
                                {
                                    ((MopubBannerAdapter) originalAdapter).deliverAds(ads);
                                }
                            }
                            else
                            {
                                if (originalAdapter instanceof MopubInterstitialAdapter)
                                {
                                    ((MopubInterstitialAdapter) originalAdapter).onLoadFailed(callback);
                                }
                                else
                                {
                                    ((MopubBannerAdapter) originalAdapter).deliverResult(callback);
                                }
                            }
                        }
                    };
                    ads.add(bidAd);
                }
                else
                {
                    // A child that fails to create is logged by vendor name and left out of the
                    // list.
                    AcbLog.info("MopubAdCommon", bidPlacement.vendorConfig.name + " create failed!");
                }
            }

        }

        // Any adapter that is not a MopubInterstitialAdapter is cast to MopubBannerAdapter.
        if (originalAdapter instanceof MopubInterstitialAdapter)
        {
            ((MopubInterstitialAdapter) originalAdapter).ads = ads;
            AcbLog.info("MopubAdCommon", "hasBidVendorAdapter: " + ((MopubInterstitialAdapter) originalAdapter).hasAds());
        }
        else
        {
            ((MopubBannerAdapter) originalAdapter).ads = ads;
            AcbLog.info("MopubAdCommon", "hasBidVendorAdapter: " + ((MopubBannerAdapter) originalAdapter).hasAds());
        }
    }

    /**
     * Stays false while initializing is true, so callers polling it see false until the SDK
     * listener has run.
     */
    public static synchronized boolean isInitialized()
    {
        return initialized;
    }
}
