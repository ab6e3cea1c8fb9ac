/*
 * Initializes the Google Mobile Ads SDK once, applies a shared mute setting, and wires bidding
 * child adapters into DFP banner and interstitial adapters. initSdk is skipped when isHuawei holds
 * and GDPR consent is not granted; in that case isInitialized reports true so callers go ahead.
 * The app id is the first non-empty value of four remote config keys. SDK setup runs on the
 * supplied handler, and the callback is posted back to a Handler created on the caller's thread.
 * The muted flag is shared: initSdk applies it after init, and setMuted pushes changes only once
 * init is done.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.ac;
import com.google.android.gms.internal.ads.ae;
import com.google.android.gms.internal.ads.bb;
import com.google.android.gms.internal.ads.bm;
import com.google.android.gms.internal.ads.dhz;
import com.google.android.gms.internal.ads.dif;
import com.google.android.gms.internal.ads.dik;
import com.google.android.gms.internal.ads.djt;
import com.google.android.gms.internal.ads.kv;
import com.google.android.gms.internal.ads.lb;
import com.google.android.gms.internal.ads.xw;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.adadapter.DfpBannerAdapter.DfpBannerAdapter;
import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.DataUtils;
import net.vallara.gdpr.GdprSettings;

public final class GoogleCommon
{
    private static volatile boolean initialized = false;
    /**
     * Evaluated once at class load: true when Build.BRAND matches, ignoring case, or when only
     * Build.MANUFACTURER matches and the brand is not "Google".
     */
    public static final boolean isHuawei = "Huawei".equalsIgnoreCase(Build.BRAND) ||
            (!"Google".equalsIgnoreCase(Build.BRAND) && "Huawei".equalsIgnoreCase(Build.MANUFACTURER));
    /**
     * Starts as muted. setMuted may change it before init, and initSdk applies whatever value is
     * current once setup returns.
     */
    private static volatile boolean muted = true;

    public synchronized static void initSdk(final Application application, final Runnable runnable, Handler handler)
    {
        // && binds tighter than ||, so init is skipped when it is already done, or when consent is
        // missing on a device where isHuawei holds. In both cases the callback runs synchronously
        // on the caller.
        if (initialized || !GdprSettings.getInstance().isGranted() && isHuawei)
        {
            if (runnable != null)
            {
                runnable.run();
            }
            return;
        }

        final Handler callbackHandler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again on the worker because several tasks can be queued before the first
                // sets the flag. Here the callback is posted rather than run, so it stays on the
                // caller's thread.
                if (initialized)
                {
                    if (runnable != null)
                    {
                        callbackHandler.post(runnable);
                    }
                    return;
                }

                // The app id lookup tries the native, banner, interstitial and rewarded video keys
                // in that order. For example, if only the banner key is set, the native lookup
                // returns empty and the banner value is used.
                String appId = RemoteConfig.getString("", new String[]{"adAdapter", "admobnative", "appid"});

                if (TextUtils.isEmpty(appId))
                {
                    appId = RemoteConfig.getString("", new String[]{"adAdapter", "admobbanner", "appid"});
                }

                if (TextUtils.isEmpty(appId))
                {
                    appId = RemoteConfig.getString("", new String[]{"adAdapter", "admobinterstitial", "appid"});
                }
                if (TextUtils.isEmpty(appId))
                {
                    appId = RemoteConfig.getString("", new String[]{"adAdapter", "admobrewardedvideo", "appid"});
                }

                if (!TextUtils.isEmpty(appId))
                {
                    try
                    {
                        AcbLog.debug("GoogleAdCommon", "MobileAds initialize");
                        long startTime = System.currentTimeMillis();
                        String cacheKey = AcbCacheStore.startRecord("adapter_init", "vendor", "GOOGLE");
                        try
                        {
                            // Google Mobile Ads SDK initialization
                            Context applicationContext = application.getApplicationContext();
                            ac settings = ac.a();
                            // The setup runs under the lock on ac.a and only while settings.b is
                            // still null, so two concurrent entries cannot both perform it.
                            synchronized (ac.a)
                            {
                                if (settings.b == null)
                                {
                                    if (applicationContext == null)
                                    {
                                        // This exception is caught by the outer Throwable handler
                                        // after the cache record closes, so initialized stays
                                        // false and a later call retries.
                                        throw new IllegalArgumentException("Context cannot be null.");
                                    }
                                    try
                                    {
                                        kv.a(applicationContext, appId);
                                        dhz clientFactory = dik.b();
                                        settings.b = (djt) new dif(clientFactory, applicationContext).a(applicationContext, false);
                                        settings.b.a(new lb());
                                        settings.b.a();
                                        settings.b.a(appId,
                                                com.google.android.gms.b.b.a((Runnable) () -> settings.a(applicationContext)));
                                        bm.a(applicationContext);
                                        bb<Boolean> disabledFlag = bm.cx;
                                        int available;
                                        // available becomes 1 only when the cx flag reads false
                                        // and the cy flag reads true; every other combination
                                        // gives 0 and takes the branch below.
                                        if (!dik.e().a(disabledFlag).booleanValue())
                                        {
                                            bb<Boolean> enabledFlag = bm.cy;
                                            if (dik.e().a(enabledFlag).booleanValue())
                                            {
                                                available = 1;
                                            }
                                            else
                                            {
                                                available = 0;
                                            }
                                        }
                                        else
                                        {
                                            available = 0;
                                        }
                                        if (available == 0)
                                        {
                                            xw.a("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                                            settings.c = new ae(settings);
                                        }
                                    }
                                    catch (RemoteException remoteException)
                                    {
                                        // A RemoteException from any call above is absorbed here,
                                        // so control leaves the block normally and initialized is
                                        // still set to true.
                                        xw.a(5);
                                    }
                                }
                            }
                        }
                        finally
                        {
                            // Closes the timing record even when setup throws, before the
                            // Throwable handler runs.
                            AcbCacheStore.endRecord(cacheKey);
                        }
                        long finishTime = System.currentTimeMillis();
                        AcbLog.debug("GoogleAdCommon", "initialize use time:" + (finishTime - startTime));
                        // Reached only when setup returned normally, including the case where the
                        // RemoteException was absorbed.
                        initialized = true;

                        // Applies the muted value that setMuted may have stored before init
                        // finished: volume 0 when muted, 1 otherwise.
                        MobileAds.setAppMuted(muted);
                        MobileAds.setAppVolume(muted ? 0.0f : 1.0f);
                    }
                    catch (Throwable e)
                    {
                        AcbLog.error("GoogleAdCommon", "init exception: " + " " + Log.getStackTraceString(e));
                        try
                        {
                            CrashlyticsCore.getInstance().logException(e);
                        }
                        catch (Throwable e1)
                        {
                        }
                    }
                }
                else
                {
                    // With no app id configured under any key, the flag is still set, so later
                    // calls return at once without looking again.
                    initialized = true;
                }

                // Reached after either branch, because the catch above does not rethrow, so a
                // failed init still delivers the callback.
                if (runnable != null)
                {
                    callbackHandler.post(runnable);
                }
            }
        });
    }

    public static synchronized void setMuted(boolean isMuted)
    {
        // Pushes to the SDK only when init is reported done and the value actually changes. The
        // field is updated regardless, so a value set before init is later applied by initSdk.
        if (isInitialized() && muted != isMuted)
        {
            AcbLog.debug("GoogleAdCommon", "is muted" + isMuted);
            MobileAds.setAppVolume(isMuted ? 0 : 1);
            MobileAds.setAppMuted(isMuted);
        }
        muted = isMuted;
    }

    /**
     * Builds one bidding child adapter for each entry in the placement's biddingIds list and
     * stores the list on the original adapter, replacing any earlier one. Each entry map is
     * changed in place: its biddingIds key is set to "DFP" and the original placement's first id
     * is appended to its ids list. originalAdapter is treated as a DfpBannerAdapter whenever it is
     * not a DfpInterstitialAdapter.
     */
    public static void setupBidding(final Context context, final AcbPlacement originalPlacement, final AcbBannerAdapter originalAdapter)
    {

        final List<AcbBannerAdapter> ads = new ArrayList<>();


        final List<Map<Object, Object>> biddingInfo = (List<Map<Object, Object>>) DataUtils.getList(originalPlacement.config, "biddingIds");
        // A missing or empty list leaves ads empty, and that empty list is still assigned to the
        // adapter below.
        if (biddingInfo != null && biddingInfo.size() > 0)
        {
            for (int i = 0; i < biddingInfo.size(); i++)
            {
                Map<Object, Object> bidInfo = biddingInfo.get(i);
                bidInfo.put("biddingIds", "DFP");

                List<String> ids = (List<String>) bidInfo.get("ids");
                // ids must be a non-null, mutable list, because the original placement's first id
                // is appended to it.
                ids.add(originalPlacement.ids[0]);

                final AcbPlacement bidPlacement = AcbPlacement.create(bidInfo, originalPlacement.placementName, originalPlacement.placementType);
                // The child placement shares the same extras object as the original placement.
                bidPlacement.extras = originalPlacement.extras;

                AcbBannerAdapter bidAd = AcbBannerAdapter.create(context, bidPlacement);
                if (bidAd != null)
                {
                    bidAd.loadListener = new AcbBannerAdapter.AdLoadListener()
                    {
                        @Override
                        public void onLoaded(List<AdItem> ads, AcbCallback callback)
                        {
                            // Counts as success only when ads is non-null and callback is null.
                            // Every other combination, including both null, goes to the failure
                            // path with that callback.
                            if (ads != null && callback == null)
                            {
                                if (originalAdapter instanceof DfpInterstitialAdapter)
                                {
                                    ((DfpInterstitialAdapter) originalAdapter).onAdsLoaded(ads);
                                }
                                else
                                {
                                    ((DfpBannerAdapter) originalAdapter).loadAds(ads);
                                }
                            }
                            else
                            {
                                if (originalAdapter instanceof DfpInterstitialAdapter)
                                {
                                    ((DfpInterstitialAdapter) originalAdapter).onLoadFailed(callback);
                                }
                                else
                                {
                                    ((DfpBannerAdapter) originalAdapter).notifyFailed(callback);
                                }
                            }
                        }
                    };
                    ads.add(bidAd);
                }
                else
                {
                    // A child that fails to create is logged and left out, so the stored list can
                    // be shorter than biddingIds.
                    AcbLog.info("GoogleAdCommon", bidPlacement.vendorConfig.name + " create failed!");
                }
            }
        }

        // The list is assigned even when it is empty.
        if (originalAdapter instanceof DfpInterstitialAdapter)
        {
            ((DfpInterstitialAdapter) originalAdapter).ads = ads;
            AcbLog.info("GoogleAdCommon", "hasBidVendorAdapter: " + ((DfpInterstitialAdapter) originalAdapter).hasAds());
        }
        else
        {
            ((DfpBannerAdapter) originalAdapter).ads = ads;
            AcbLog.info("GoogleAdCommon", "hasBidVendorAdapter: " + ((DfpBannerAdapter) originalAdapter).hasAds());
        }
    }

    public static synchronized boolean isInitialized()
    {
        // Reports true in exactly the case initSdk skips, so callers waiting on init go ahead for
        // an SDK that is never started.
        if (!GdprSettings.getInstance().isGranted() && isHuawei)
        {
            return true;
        }
        return initialized;
    }
}
