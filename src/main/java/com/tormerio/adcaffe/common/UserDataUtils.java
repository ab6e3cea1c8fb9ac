/*
 * Collects device and network details as lowercased strings: advertising id, country,
 * manufacturer, model, language, mobile country and network codes, connection type and OS version.
 * Most lookups are synchronous, read system services through HSApplication's context, and return
 * null when a service or value is missing. getAdID alone is asynchronous: it queries Google Play
 * services on a background thread and reports back on the caller's thread through GetAdIDListener.
 * getNetwork and getMobileNetworkType map platform types onto NetworkType labels.
 */
package com.tormerio.adcaffe.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.countrycode.HSCountryCodeManager;
import com.tormerio.commons.utils.HSLog;

import java.io.IOException;
import java.util.Locale;

/**
 * User Data Utils
 */
public class UserDataUtils {
    /**
     * The Handler is created on the calling thread, which therefore needs a Looper. The lookup
     * runs on a new thread because getAdvertisingIdInfo blocks and may not be called on the main
     * thread.
     */
    public static void getAdID(final GetAdIDListener listener) {

        final Handler handler = new Handler();

        new Thread(new Runnable() {
            public final void run() {
                String adId = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(HSApplication.getContext());
                    if(adInfo != null) {
                        adId = adInfo.getId();
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    if(HSLog.isDebugging()) {
                        HSLog.d(e.toString());
                    }
                }


                // In debug builds a missing id is replaced by a fixed value, so there the listener
                // always receives onGetAdSuccess.
                if(HSLog.isDebugging()) {
                    if(adId == null) {
                        adId = "c28b557-99e6-4c1e-b45d-c135aa513279";
                    }
                }


                // With a null listener the lookup still runs, but its result is dropped.
                if(listener != null) {
                    final String finalAdId = adId;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(finalAdId != null) {
                                listener.onGetAdSuccess(finalAdId);
                            }else {
                                listener.onGetAdFailed();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public interface GetAdIDListener {
        void onGetAdSuccess(String adId);

        void onGetAdFailed();
    }

    public static String getCountry() {
        String country = HSCountryCodeManager.getInstance().getCountryCode();
        // A null from the country code manager passes through unchanged.
        return country != null ? country.toLowerCase() : null;
    }

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER.toLowerCase();
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL.toLowerCase();
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        if(locale != null) {
            String language = locale.getLanguage();
            return language != null ? language.toLowerCase() : null;
        }
        return null;
    }

    public static String getMobileCountryCode() {
        String operator = getNetworkOperator();

        if (!TextUtils.isEmpty(operator)) {
            // The operator string is the three-digit mobile country code followed by the network
            // code, so "310260" gives "310" here and "260" in getMobileNetworkCode. A non-empty
            // value shorter than three characters would throw here.
            return operator.substring(0, 3).toLowerCase();
        } else {
            return null;
        }
    }

    public static String getMobileNetworkCode() {
        String operator = getNetworkOperator();

        if (!TextUtils.isEmpty(operator)) {
            return operator.substring(3).toLowerCase();
        } else {
            return null;
        }
    }

    /**
     * Returns null only when no TelephonyManager is available; radio types not listed below fall
     * through to unknown.
     */
    private static String getMobileNetworkType() {

        Context context = HSApplication.getContext();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.Cell_2G;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkType.Cell_3G;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.Cell_4G;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return NetworkType.Unknown;
        }
    }

    public static String getNetwork() {

        Context context = HSApplication.getContext();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives unknown, while no active network gives null, so
        // callers can tell the two cases apart.
        if(cm == null) {
            return NetworkType.Unknown;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // Can be null when the TelephonyManager is missing.
                return getMobileNetworkType();
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.Wifi;
            default:
                return NetworkType.Unknown;
        }
    }

    public static String getNetworkOperator() {

        Context context = HSApplication.getContext();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null) {
            return null;
        }
        // With no SIM the operator counts as unavailable. Otherwise the value can still be empty,
        // which both code getters treat as null.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return null;
        } else {
            return  telephonyManager.getNetworkOperator();
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE.toLowerCase();
    }
}
