/*
 * The two ad formats an AdCaffeView can report through getType.
 */
package com.ad.adcaffe.adview.utils;

public enum AdType {
    BANNER,
    INTERSTITIAL,
}
