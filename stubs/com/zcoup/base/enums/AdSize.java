// Stand-in for the CloudMobi (ZCoup) SDK (not served): the members the app calls.
package com.zcoup.base.enums;

public enum AdSize {
    AD_SIZE_320X50(320, 50);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
