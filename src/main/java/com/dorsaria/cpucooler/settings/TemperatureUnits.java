/*
 * Decides whether temperatures should be shown in Fahrenheit. The device's default locale country
 * is compared with the FahrenheitDisplayCountries list from the Application/Units configuration,
 * and isFahrenheitOverridden currently returns false.
 */
package com.dorsaria.cpucooler.settings;

import android.text.TextUtils;

import com.tormerio.commons.config.ConfigManager;

import java.util.List;
import java.util.Locale;

public final class TemperatureUnits {
    private static final int[] gaugeColors;

    static {
        gaugeColors = new int[] { -12417548, -16896, -769226 };
    }

    public static boolean isFahrenheitCountry() {
        // The code is upper-cased so that a lower-case locale country still matches upper-case
        // entries. The first match returns true, and no match returns false.
        final String upperCase = Locale.getDefault().getCountry().toUpperCase();
        for (final String country : ConfigManager.<String>getList("Application", "Units", "FahrenheitDisplayCountries")) {
            if (TextUtils.equals(upperCase, country)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFahrenheitOverridden() {
        return false;
    }
}
