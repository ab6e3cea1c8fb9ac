/*
 * Declares the vendor-neutral native ad API: a caller sets an INativeAdListener, calls loadAd,
 * then reads text and media URLs and binds the ad into an HSNativeAdContainerView with
 * registerView, and finally calls release. Vendor adapters subclass it through NativeAd and report
 * their network through getVendor. Nested types carry the pre-cache choices passed at creation,
 * the vendor and ad-type enums, and the lifecycle states that adapters assign as requests start
 * and fail.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public abstract class HSNativeAd {

    public abstract void setNativeAdListener(INativeAdListener nativeAdListener);

    /**
     * In the adapters shown, returns false when the controller refuses a load, and true once a
     * request has been sent.
     */
    @SuppressWarnings("unused")
    public abstract boolean loadAd();

    @SuppressWarnings("unused")
    public abstract void release();

    public abstract AdVendor getVendor();

    @SuppressWarnings("unused")
    public abstract String getBody();

    @SuppressWarnings("unused")
    public abstract String getTitle();

    @SuppressWarnings("unused")
    public abstract String getSubtitle();

    public abstract String getIconUrl();

    @SuppressWarnings("unused")
    public abstract String getImageUrl();

    @SuppressWarnings("unused")
    public abstract String getVideoUrl();

    public abstract String getCallToAction();

    @SuppressWarnings("unused")
    public abstract void registerView(Context activity, HSNativeAdContainerView adContainerView);

    @SuppressWarnings("unused")
    public abstract void registerView(Context activity, HSNativeAdContainerView adContainerView, List<View> valuableViews);

    /**
     * Two public, mutable flags: Appnext hands both to handleAdRequestSuccess, while Facebook
     * passes only the icon flag and always false for the large view.
     */
    public static class PreCacheOption {
        public boolean preCacheIconView;
        public boolean preCacheLargeView;

        @SuppressWarnings("unused")
        public PreCacheOption(boolean preCacheIconView, boolean preCacheLargeView) {
            this.preCacheIconView = preCacheIconView;
            this.preCacheLargeView = preCacheLargeView;
        }
    }

    public enum AdVendor {
        UNKNOWN(-1),
        FACEBOOK(0),
        ADMOB(1),
        PUBNATIVE(2),
        LEADBOLT(3),
        APPLOVIN(4),
        STARTAPP(5),
        MOPUB(6),
        APPNEXT(7),
        ;

        AdVendor(int value) {
            this.value = value;
        }

        private int value;
        private static final HashMap<String, AdVendor> stringMap = new HashMap<>();

        static {
            // Keys stringMap by each constant's name and skips UNKNOWN, so the map holds the eight
            // real vendors.
            for(AdVendor contentType : AdVendor.values()) {
                if(UNKNOWN == contentType) {
                    continue;
                }
                stringMap.put(contentType.toString(), contentType);
            }
        }
    }

    public enum AdType {
        UNKNOWN,
        APP,
        CONTENT,
    }

    /**
     * Adapters set AD_REQUESTING when a request is sent and BLANK when it fails or returns no ad.
     */
    public enum State {
        BLANK,
        AD_REQUESTING,
        PRE_CACHING,
        LIVING,
        WILL_EXPIRE,
        EXPIRED,
    }
}
