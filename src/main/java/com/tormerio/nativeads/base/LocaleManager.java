/*
 * Keeps a country code for ad targeting, seeded from the locale stored by HSIPLocaleManager and
 * refreshed by an IP-based fetch whenever the code is empty. init must run before getInstance
 * returns anything but null. getCountryCode starts a fetch while the code is empty and in the
 * meantime returns the device locale's country. When a fetch yields a new, non-empty code, it
 * replaces the stored one and, if a listener is set, is posted to it through notifyHandler.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.commons.iplocale.HSIPLocaleManager;
import com.tormerio.commons.utils.HSLog;

import java.util.Locale;

public class LocaleManager {

    private static LocaleManager instance = null;

    private HSIPLocaleManager localeManager;
    private String countryCode;
    /**
     * Lets only one fetch run at a time; the fetch callback clears it in its finally block.
     */
    private boolean isFetchingLocale;

    /**
     * new Handler() binds to the looper of the thread that calls init, so init needs a thread with
     * a Looper.
     */
    private Handler handler = new Handler();
    private Handler notifyHandler;

    @SuppressWarnings("UnusedDeclaration")
    public interface ILocaleListener {
        void onCountryCodeChanged (String countryCode);
    }
    private ILocaleListener localeListener;

    private LocaleManager (Context context) {
        localeManager = new HSIPLocaleManager(context);
        // An empty stored locale makes the constructor start a fetch right away.
        countryCode = localeManager.getStoredLocale();

        fetchLocale();
    }

    public static void init (Context context) {
        // Each call replaces the instance and may start a new fetch.
        instance = new LocaleManager(context);
    }

    public static LocaleManager getInstance () {
        return instance;
    }

    public String getCountryCode () {
        fetchLocale();

        // Example: with no code stored yet and a device locale of en_US, this returns "US" while
        // the fetch runs.
        return TextUtils.isEmpty(countryCode)
                ? Locale.getDefault().getCountry().trim()
                : countryCode;
    }

    private void fetchLocale () {
        if (!isFetchingLocale && TextUtils.isEmpty(countryCode)) {
            isFetchingLocale = true;
            localeManager.fetchLocale(hsLocaleListener, handler);
        }
    }

    private HSIPLocaleManager.HSIPLocaleListener hsLocaleListener = new HSIPLocaleManager.HSIPLocaleListener() {
        @Override
        public void onIPLocaleFetched (boolean succeeded, HSIPLocaleManager hsipLocaleManager) {
            try {

                if (!succeeded) {
                    HSLog.i("HSLog.LocaleManager", "onIPLocaleFetched(), failed");
                    return;
                }

                String newCountryCode = hsipLocaleManager.getStoredLocale();
                HSLog.i("HSLog.LocaleManager", "onIPLocaleFetched(), fetched country code = " + newCountryCode);

                // An empty or unchanged result changes nothing and notifies no one.
                if (TextUtils.isEmpty(newCountryCode) || TextUtils.equals(newCountryCode, countryCode)) {
                    return;
                }

                countryCode = newCountryCode;

                // No notification is sent when the fetched code equals the device locale's
                // country.
                if (localeListener != null
                        && !TextUtils.equals(newCountryCode, Locale.getDefault().getCountry().trim()))
                    notifyHandler.post(new Runnable() {
                        @Override
                        public void run () {
                            localeListener.onCountryCodeChanged(countryCode);
                        }
                    });
            } finally {
                // Cleared on every path, including failure, so a later getCountryCode can retry
                // while the code is still empty.
                isFetchingLocale = false;
            }
        }
    };

}
