/*
 * Builds per-ad-type storage keys, e.g. type 4 gives "LastImpressionTime_AdType_4".
 */
package com.ralraria.ad;

public final class HSAdDefaultsKey {
    public static final String lastImpressionTimeDictKey(int type) {
        return "LastImpressionTime_AdType_" + type;
    }
}
