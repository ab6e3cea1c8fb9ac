/*
 * String labels for the connection type, returned by UserDataUtils.getNetwork and its mobile
 * lookup.
 */
package com.tormerio.adcaffe.common;

/**
 * All Type of Network
 */
public class NetworkType {
    public static String Wifi = "wifi";

    public static String Cell_2G = "2g";

    public static String Cell_3G = "3g";

    public static String Cell_4G = "4g";

    public static String Unknown = "unknown";
}
