package com.ad.adcaffe.network;

/**
 * Settings of the AdCaffe client. The server is a setting: the system property adcaffe.server,
 * this machine by default.
 */
public final class AdCaffeConstants {
    public static final String TAG = "AdCaffe";
    public static final String SOURCE = "adcaffe";
    public static final String REPORT_LOG_TYPE = "sdklog";
    public static String SERVER = System.getProperty("adcaffe.server", "http://127.0.0.1:8766");
    public static String AD_REQUEST_URL = SERVER + "/bid";
    public static String REPORT_URL = SERVER + "/report";
    public static String AD_CHOICE_URL = SERVER + "/adchoice";
    public static String publisherId = "";
    public static String reportSource = "sdk";
}
