/*
 * Network kinds chosen by ordinal; get throws for codes outside 0 to 2.
 */
package com.ralraria.ad;

public enum HSAdNetworkType {
    All,
    Wifi,
    Mobile;

    private static HSAdNetworkType[] types = HSAdNetworkType.values();

    public static HSAdNetworkType get(int code) {
        return types[code];
    }
}
