/*
 * Keeps a best-known country code for the device in a lazily created singleton. The code comes
 * first from the SIM or mobile network, then from a code stored by an earlier IP lookup, and
 * getCountryCode falls back to the default locale when both are empty. If construction finds no
 * code, it starts an IP lookup, and each diverse session start retries while the code stays empty.
 * The lookup listener fills the shared countryCode field.
 */
package com.tormerio.commons.countrycode;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.iplocale.HSIPLocaleManager;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import java.util.Locale;

/**
 Use this class to get the country code of the device.
 Example Usage:
 <pre>
 HSCountryCodeManager.getInstance().getCountryCode();
 </pre>
 */

public class HSCountryCodeManager {
    private TelephonyManager telephonyManager;
    private HSIPLocaleManager localeManager;
    private String countryCode;
    /**
     * Created with the looper of the thread that first calls getInstance, so that call must come
     * from a thread with a Looper, such as the main thread; lookup results are posted back to it.
     */
    private Handler handler = new Handler();

    private HSIPLocaleManager.HSIPLocaleListener hsLocaleListener = new HSIPLocaleManager.HSIPLocaleListener() {
        @Override
        public void onIPLocaleFetched(boolean success, HSIPLocaleManager manager) {
            if (success) {
                String newCountryCode = manager.getStoredLocale();
                // An empty result or an unchanged code leaves the field alone. A failed lookup
                // changes nothing, so the next session start retries while the code is still
                // empty.
                if(TextUtils.isEmpty(newCountryCode) || TextUtils.equals(newCountryCode, countryCode)) {
                    return;
                }
                countryCode = newCountryCode;
            }
        }
    };

    private HSCountryCodeManager() {
        Context context = HSApplication.getContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        localeManager = new HSIPLocaleManager(context);
        // The SIM or network value wins; the code stored by a previous IP lookup is read only when
        // that comes back empty.
        countryCode = getSimCountryCode();
        if(TextUtils.isEmpty(countryCode)) {
            countryCode = localeManager.getStoredLocale();
        }
        if(TextUtils.isEmpty(countryCode)) {
            localeManager.fetchLocale(hsLocaleListener, handler);
        }
        // sessionEventObserver is a field initializer, and Java runs those before the constructor
        // body, so it is already non-null when registered here.
        HSGlobalNotificationCenter.addObserver("hs.diverse.session.SESSION_START", sessionEventObserver);
    }

    public static HSCountryCodeManager instance;

    /**
     * Get the instance of this class
     *
     * @return The instance of this class.
     */
    public static synchronized HSCountryCodeManager getInstance() {
        // The synchronized method keeps two concurrent first calls from building two instances,
        // each registering its own observer.
        if (instance == null)
            instance = new HSCountryCodeManager();
        return instance;
    }

    private String getSimCountryCode() {
        if(telephonyManager != null) {
            // The SIM country is preferred, and the network country is used when the SIM reports
            // none. The result is "" when neither is set or the telephony service is unavailable.
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                return telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                return telephonyManager.getNetworkCountryIso().trim();
            }
        }
        return "";
    }

    public String getCountryCode() {
        // SIM and network are re-read on every call, so once either reports a code it replaces one
        // that came from the IP lookup and is kept in the field.
        String code = getSimCountryCode();
        if(!TextUtils.isEmpty(code)) {
            countryCode = code;
        }

        // Example: no SIM, no stored locale and a lookup still pending returns the default
        // locale's country, such as "US" for en_US. That value is not stored, so the field stays
        // empty and the next session start still retries the lookup.
        return TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry().trim() : countryCode;
    }

    private INotificationObserver sessionEventObserver = new INotificationObserver() {
        @Override
        public void onReceive(String eventName, HSBundle hsBundle) {
            // The lookup is retried only while no code is known; once one is set, session starts
            // do nothing.
            if ("hs.diverse.session.SESSION_START".equals(eventName)) {
                if (TextUtils.isEmpty(countryCode)) {
                    localeManager.fetchLocale(hsLocaleListener, handler);
                }
            }
        }
    };
}
