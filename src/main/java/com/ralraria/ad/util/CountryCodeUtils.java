/*
 * Keeps a process-wide country code in a lazily created singleton. The constructor tries the SIM
 * country, then the network country, then the IP locale that HSIPLocaleManager has stored, and
 * finally starts an asynchronous IP lookup. While the code stays empty, every session-start
 * notification repeats that lookup. getCountryCode checks the SIM and network country again on
 * each call and falls back to the default Locale's country when nothing else is known.
 */
package com.ralraria.ad.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.commons.iplocale.HSIPLocaleManager;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import java.util.Locale;

public class CountryCodeUtils {
    private static CountryCodeUtils instance = null;
    private String countryCode;
    private HSIPLocaleManager localeManager;
    private TelephonyManager telephonyManager;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper; this handler is passed to every fetchLocale call.
     */
    private Handler handler = new Handler();

    private HSIPLocaleManager.HSIPLocaleListener hsLocaleListener = new HSIPLocaleManager.HSIPLocaleListener() {
        @Override
        public void onIPLocaleFetched(boolean success, HSIPLocaleManager locationManager) {
            if (success) {
                String newCountryCode = locationManager.getStoredLocale();
                // An empty lookup result never overwrites a code that is already known.
                if (!TextUtils.isEmpty(newCountryCode) && !TextUtils.equals(newCountryCode, countryCode)) {
                    countryCode = newCountryCode;
                }
            }
        }
    };

    private INotificationObserver sessionEventObserver = new INotificationObserver() {
        @Override
        public void onReceive(String eventName, HSBundle bundle) {
            // The lookup is retried only while no code has been found, so once any source
            // succeeds, later sessions cost nothing.
            if ("hs.app.session.SESSION_START".equals(eventName) && TextUtils.isEmpty(countryCode)) {
                localeManager.fetchLocale(hsLocaleListener, handler);
            }
        }
    };

    private CountryCodeUtils(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        localeManager = new HSIPLocaleManager(context);
        countryCode = getSimCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = localeManager.getStoredLocale();
        }
        if (TextUtils.isEmpty(countryCode)) {
            localeManager.fetchLocale(hsLocaleListener, handler);
        }
        HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", sessionEventObserver);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static CountryCodeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CountryCodeUtils(context);
        }
        return instance;
    }

    /**
     * Returns the trimmed SIM ISO code, otherwise the network ISO code, otherwise an empty string,
     * which is also the result when there is no telephony service.
     */
    private String getSimCountryCode() {
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                return telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                return telephonyManager.getNetworkCountryIso().trim();
            }
        }
        return "";
    }
    public String getCountryCode() {
        // A live SIM or network value replaces whatever is stored, including an IP-derived code;
        // for example, a stored "us" with a SIM reporting "de" returns "de" and keeps it.
        String newCountryCode = getSimCountryCode();
        if (!TextUtils.isEmpty(newCountryCode)) {
            countryCode = newCountryCode;
        }
        // The default Locale's country can itself be empty, so callers may still receive an empty
        // string.
        return TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry().trim() : countryCode;
    }
}
