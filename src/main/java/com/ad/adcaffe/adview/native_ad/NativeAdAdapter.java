package com.ad.adcaffe.adview.native_ad;

/**
 * The app's native ad layout, which tells a native request its creative size.
 */
public interface NativeAdAdapter {
    int getMaterialWidth();

    int getMaterialHeight();
}
