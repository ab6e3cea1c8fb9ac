/*
 * Picks a banner size bucket from the device's screen-size class and orientation, defaulting to
 * the phone banner when the context is null or the screen is small or normal.
 */
package com.ralraria.ad;

import android.content.Context;
import android.content.res.Configuration;

public enum HSAdBannerSize {
    PhoneBanner, PadBannerPortrait, PadBannerLandscape;

    public static HSAdBannerSize getFromContext(Context context) {
        HSAdBannerSize bannerAdSize = HSAdBannerSize.PhoneBanner;

        if (context != null) {
            int size = context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            int orientation = context.getResources().getConfiguration().orientation;
            // Extra-large screens (size class 4) always get the landscape pad banner whatever the
            // orientation, while large screens (class 3) split by orientation.
            if (size >= 4) {
                bannerAdSize = HSAdBannerSize.PadBannerLandscape;
            }
            else if (size == 3) {
                if (orientation == 2) { // Configuration.ORIENTATION_LANDSCAPE
                    bannerAdSize = HSAdBannerSize.PadBannerLandscape;
                }
                else {
                    bannerAdSize = HSAdBannerSize.PadBannerPortrait;
                }
            }
        }

        return bannerAdSize;
    }
}
