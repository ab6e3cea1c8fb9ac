package com.tormerio.adcaffe.api;

/**
 * The error type of AdCaffe SDK
 */
public class HSAdCaffeError {
    /**
     * Domain of the error
     */
    public static String Domain = "HSAdCaffeError";
    /**
     * UserInfo Key for WebView error
     */
    public static String UserInfoKey_WebViewError = "UserInfoKey_WebViewError";

    /**
     * Unknown error
     */
    public static int Unknown = 1;

    /**
     * PlacementID is nil or is invalid.
     */
    public static int Invalid_PlacementID = 2;

    /**
     * Couldn't obtain Google Advertising ID
     */
    public static int Invalid_GoogleAdId = 3;

    /**
     * There is no available ad from server.
     */
    public static int NoAvaibleAd = 4;

    /**
     * Cannot load AD. The error is caused by loading.
     */
    public static int LoadAd_Failed = 5;
}
