/*
 * Builds native ad objects for each ad vendor through one lazily created singleton, routing every
 * request by the vendor enum to the matching ad class and that vendor's own NativeAdController.
 * Building the singleton subscribes to config-change notifications, pushes a frequency cap from
 * config into each vendor's controller, then starts LocaleManager and the image loader on a shared
 * thread pool. createNativeAd checks the ids, the Android API level and whether the vendor SDK is
 * present before it constructs an ad, and passes an expiry in milliseconds. Expiry and cap values
 * come from the "nativeAdsBase" config section, which is searched by lower-case, capitalized and
 * upper-case vendor keys before falling back to built-in defaults.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.admob.AdmobNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.HSNativeAdFactory;
import com.tormerio.nativeads.base.applovin.ApplovinNativeAd;
import com.tormerio.nativeads.base.appnext.AppnextNativeAd;
import com.tormerio.nativeads.base.facebook.FacebookNativeAd;
import com.tormerio.nativeads.base.leadbolt.LeadboltNativeAd;
import com.tormerio.nativeads.base.mopub.MopubNativeAd;
import com.tormerio.nativeads.base.pubnative.PubnativeNativeAd;
import com.tormerio.nativeads.base.startapp.StartappNativeAd;
import com.tormerio.nativeads.base.universalimageloader.core.ImageLoader;
import com.tormerio.nativeads.base.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NativeAdFactory extends HSNativeAdFactory {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed factory.
     */
    private static volatile NativeAdFactory instance;

    /**
     * Reacts only to the config-changed notification and ignores every other name. It re-reads the
     * frequency cap for every vendor except UNKNOWN, the same loop the constructor runs, so
     * controllers pick up new config without restarting the app.
     */
    private INotificationObserver notificationObserver = new INotificationObserver() {
        @Override
        public void onReceive(String s, HSBundle hsBundle) {
            if ("hs.commons.config.CONFIG_CHANGED".equals(s)) {
                for (HSNativeAd.AdVendor adVendor : HSNativeAd.AdVendor.values()) {
                    if (adVendor != HSNativeAd.AdVendor.UNKNOWN) {
                        updateFrequencyCapFromConfig(adVendor);
                    }
                }
            }
        }
    };

    /**
     * There is one controller per vendor, and every ad of that vendor made by this factory shares
     * it. Each one starts at 4, the same value getDefaultFrequencyCap returns, and the constructor
     * then overwrites it from config.
     */
    private NativeAdController admobAdController = new NativeAdController(4, HSNativeAd.AdVendor.ADMOB);
    private NativeAdController facebookAdController = new NativeAdController(4, HSNativeAd.AdVendor.FACEBOOK);

    private NativeAdController pubnativeController = new NativeAdController(4, HSNativeAd.AdVendor.PUBNATIVE);
    private NativeAdController leadboltController = new NativeAdController(4, HSNativeAd.AdVendor.LEADBOLT);

    private NativeAdController applovinController = new NativeAdController(4, HSNativeAd.AdVendor.APPLOVIN);

    private NativeAdController startappController = new NativeAdController(4, HSNativeAd.AdVendor.STARTAPP);

    private NativeAdController mopubController = new NativeAdController(4, HSNativeAd.AdVendor.MOPUB);

    private NativeAdController appNextController = new NativeAdController(4, HSNativeAd.AdVendor.APPNEXT);

    /**
     * The pool keeps 5 core threads, allows up to 10, and lets extra threads idle for 10 seconds.
     * Because the LinkedBlockingQueue is unbounded, excess tasks wait in the queue rather than
     * starting threads beyond the core five. The image loader uses this pool, and
     * getThreadPoolExecutor exposes it.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * The observer is registered before the first cap read, so a config change that lands during
     * construction still triggers a re-read. LocaleManager and the image loader are given the
     * application context, not a caller's context, so the singleton never holds an Activity.
     */
    private NativeAdFactory() {
        HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", notificationObserver);

        for (HSNativeAd.AdVendor adVendor : HSNativeAd.AdVendor.values()) {
            if (adVendor != HSNativeAd.AdVendor.UNKNOWN) {
                updateFrequencyCapFromConfig(adVendor);
            }
        }
        LocaleManager.init(HSApplication.getContext());
        ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(HSApplication.getContext()).taskExecutor(threadPoolExecutor).build());
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock after the first
     * call, and the second check inside the lock stops two racing threads from each building a
     * factory.
     */
    public static NativeAdFactory getInstance() {
        if (instance == null) {
            synchronized (NativeAdFactory.class) {
                if (instance == null) {
                    instance = new NativeAdFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Every vendor branch reads ids[0], so at least one id is always required. Each branch checks
     * a minimum API level, then SDK presence, then constructs the ad with the expiry converted to
     * milliseconds. For example, the default 3600 seconds becomes 3,600,000 ms.
     */
    @Override
    public HSNativeAd createNativeAd(Context context, HSNativeAd.AdVendor adVendor, float cpm, String cacheFileNamePrefix, HSNativeAd.PreCacheOption preCacheOption, String... ids) throws HSCreateAdFailedException {
        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), adVendor = " + adVendor + " cpm = " + cpm + " ids = " + ids);
        // A null or empty ids array is rejected before any vendor logic runs, so ids[0] below can
        // never go out of bounds.
        if (ids == null || ids.length <= 0) {
            HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), ids is null Or the length of ids is 0!");
            throw new HSCreateAdFailedException("Failed to Create Ad, The Ad's were in the wrong!");
        }
        HSNativeAd nativeAd = null;
        switch (adVendor) {
            case FACEBOOK:
                // Facebook needs API 15 (ICE_CREAM_SANDWICH_MR1). The other branches require API 9
                // (GINGERBREAD) or API 10 (GINGERBREAD_MR1).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < ICE_CREAM_SANDWICH_MR1");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                // While HSLog is in debugging mode, a missing SDK throws an unchecked
                // RuntimeException. Otherwise it throws the checked HSCreateAdFailedException that
                // callers must handle. Every branch below follows this same pattern.
                if (!FacebookNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), Facebook SDK isn't Found!");
                        throw new RuntimeException("Facebook sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("Facebook sdk is not found");
                    }
                }
                // The second id is optional for Facebook: with ids = {"a"} the ad gets null, and
                // with {"a","b"} it gets "b". Any further ids are ignored.
                String s = ids.length > 1 ? ids[1] : null;
                nativeAd = new FacebookNativeAd(context, ids[0], s, getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, facebookAdController, preCacheOption);
                break;
            case ADMOB:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!AdmobNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), Admob SDK isn't Found!");
                        throw new RuntimeException("Admob sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("Admob sdk is not found");
                    }
                }
                // Admob reuses the variable declared in the Facebook case and applies the same
                // optional second-id rule.
                s = ids.length > 1 ? ids[1] : null;
                nativeAd = new AdmobNativeAd(context, ids[0], s, getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, admobAdController, preCacheOption);
                break;
            case PUBNATIVE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD_MR1");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!PubnativeNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), Facebook SDK isn't Found!");
                        throw new RuntimeException("Pubnative sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("Pubnative sdk is not found");
                    }
                }
                // Pubnative uses only ids[0], and any extra ids are ignored. The same is true for
                // Leadbolt, AppLovin, MoPub and Appnext.
                nativeAd = new PubnativeNativeAd(context, ids[0], getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, pubnativeController, preCacheOption);
                break;
            case LEADBOLT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!LeadboltNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), Leadbolt SDK isn't Found!");
                        throw new RuntimeException("Leadbolt SDK is not found!");
                    } else {
                        throw new HSCreateAdFailedException("Leadbolt sdk is not found");
                    }
                }
                nativeAd = new LeadboltNativeAd(context, ids[0], getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, leadboltController, preCacheOption);
                break;
            case APPLOVIN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!ApplovinNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), Applovin SDK isn't Found!");
                        throw new RuntimeException("AppLovin sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("AppLovin sdk is not found");
                    }
                }
                nativeAd = new ApplovinNativeAd(context, ids[0], getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, applovinController, preCacheOption);
                break;
            case STARTAPP:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD_MR1");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                // Startapp is the only vendor that needs two ids. This check comes before the SDK
                // check, so a single id fails with HSCreateAdFailedException even when the SDK is
                // missing.
                if (ids.length <= 1) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), The Startapp's NativeAd need two ids, But the ids.length <= 1");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Ad's were in the wrong!");
                }
                if (!StartappNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), Startapp SDK isn't Found!");
                        throw new RuntimeException("Startapp sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("Startapp sdk is not found");
                    }
                }
                nativeAd = new StartappNativeAd(context, ids[0], ids[1], getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, startappController, preCacheOption);
                break;
            case MOPUB:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!MopubNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), MopubNativeAD SDK isn't Found!");
                        throw new RuntimeException("Mopub sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("Mopub sdk is not found");
                    }
                }
                nativeAd = new MopubNativeAd(context, ids[0], getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, mopubController, preCacheOption);
                break;
            case APPNEXT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), SDK_INT < GINGERBREAD");
                    throw new HSCreateAdFailedException("Failed to Create Ad, The Android version wasn't supported!");
                }
                if (!AppnextNativeAd.isSupported()) {
                    if (HSLog.isDebugging()) {
                        HSLog.i("HSLog.NativeAdFactory", "createNativeAd(), AppnextNativeAd SDK isn't Found!");
                        throw new RuntimeException("Appnext sdk is not found");
                    } else {
                        throw new HSCreateAdFailedException("Appnext sdk is not found");
                    }
                }
                nativeAd = new AppnextNativeAd(context, ids[0], getExpireSeconds(adVendor) * 1000,
                        cpm, cacheFileNamePrefix, appNextController, preCacheOption);
                break;
        }
        // A vendor with no case here, such as UNKNOWN, falls through the switch and gets null, not
        // an exception.
        return nativeAd;
    }

    @Override
    public HSNativeAdContainerView createNativeAdContainerView(Context context, View nativeAdView) {
        // The container view is built directly on each call; it does not depend on the vendor or
        // on any controller.
        return new NativeAdContainerView(context, nativeAdView);
    }

    /**
     * This returns the same pool the image loader was configured with, so tasks submitted here
     * compete with image loading for its threads.
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    // Looks up the vendor key in lower case, then capitalized, then upper case.
    private int getExpireSeconds(HSNativeAd.AdVendor adVendor) {
        // -1 marks a missing key, so any negative result moves on to the next spelling. For ADMOB
        // the keys tried are "admob", "Admob" and then "ADMOB". A configured 0 stops the search
        // and is returned as is. Only the last lookup falls back to the vendor default.
        int s = HSConfig.optInteger(-1, "nativeAdsBase", "expireTime", adVendor.name().toLowerCase());
        if (s < 0) {
            s = HSConfig.optInteger(-1, "nativeAdsBase", "expireTime", adVendor.name().substring(0, 1).toUpperCase() + adVendor.name().substring(1).toLowerCase());
            if (s < 0) {
                s = HSConfig.optInteger(getDefaultExpireSeconds(adVendor), "nativeAdsBase", "expireTime", adVendor.name().toUpperCase());
            }
        }
        return s;
    }

    private int getDefaultExpireSeconds(HSNativeAd.AdVendor adVendor) {
        // Every vendor currently resolves to 3600 seconds (one hour). The cases only give each
        // vendor a place for its own value, and UNKNOWN keeps the initial hour.
        int time = 60 * 60;
        switch (adVendor) {
            case FACEBOOK:
                time = 60 * 60;
                break;
            case ADMOB:
                time = 60 * 60;
                break;
            case PUBNATIVE:
                time = 60 * 60;
                break;
            case LEADBOLT:
                time = 60 * 60;
                break;
            case APPLOVIN:
                time = 60 * 60;
                break;
            case STARTAPP:
                time = 60 * 60;
                break;
            case MOPUB:
                time = 60 * 60;
                break;
            case APPNEXT:
                time = 60 * 60;
                break;
        }
        return time;
    }

    /**
     * This uses the same three-spelling lookup as getExpireSeconds, but here any result of zero or
     * less is replaced by the default. A configured 0 or -5 therefore becomes 4, so a controller
     * never receives a non-positive cap.
     */
    private void updateFrequencyCapFromConfig(HSNativeAd.AdVendor adVendor) {
        int cap = HSConfig.optInteger(-1, "nativeAdsBase", "frequencyCap", adVendor.name().toLowerCase());
        if (cap < 0) {
            cap = HSConfig.optInteger(-1, "nativeAdsBase", "frequencyCap", adVendor.name().substring(0, 1).toUpperCase() + adVendor.name().substring(1).toLowerCase());
            if (cap < 0) {
                cap = HSConfig.optInteger(getDefaultFrequencyCap(adVendor), "nativeAdsBase", "frequencyCap", adVendor.name().toUpperCase());
            }
        }
        if (cap <= 0) {
            cap = getDefaultFrequencyCap(adVendor);
        }
        // UNKNOWN has no case here, so no controller's cap is touched for it.
        switch (adVendor) {
            case FACEBOOK:
                facebookAdController.setFrequencyCap(cap);
                break;
            case ADMOB:
                admobAdController.setFrequencyCap(cap);
                break;
            case PUBNATIVE:
                pubnativeController.setFrequencyCap(cap);
                break;
            case LEADBOLT:
                leadboltController.setFrequencyCap(cap);
                break;
            case APPLOVIN:
                applovinController.setFrequencyCap(cap);
                break;
            case STARTAPP:
                startappController.setFrequencyCap(cap);
                break;
            case MOPUB:
                mopubController.setFrequencyCap(cap);
                break;
            case APPNEXT:
                appNextController.setFrequencyCap(cap);
                break;
        }
    }

    private int getDefaultFrequencyCap(HSNativeAd.AdVendor adVendor) {
        // Every vendor resolves to 4, which matches the value each controller is constructed with.
        int c = 4;
        switch (adVendor) {
            case FACEBOOK:
                c = 4;
                break;
            case ADMOB:
                c = 4;
                break;
            case PUBNATIVE:
                c = 4;
                break;
            case LEADBOLT:
                c = 4;
                break;
            case APPLOVIN:
                c = 4;
                break;
            case STARTAPP:
                c = 4;
                break;
            case MOPUB:
                c = 4;
                break;
            case APPNEXT:
                c = 4;
                break;
        }
        return c;
    }

}
