/*
 * Reads values from remote config maps. It returns text localized to the app's current locale, and
 * on/off flags that depend on whether the start time falls before or after a configured day.
 */
package com.dorsaria.charging;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.HSMapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class ConfigUtils {

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    /**
     * The entry is either a plain String or a map from language code to text; a null entry returns
     * null.
     */
    public static String getLocalizedValue(Map<String, ?> config, String key) {
        Object v = config.get(key);
        if (v instanceof String) {
            return (String) v;
        }
        Map<String, String> localeValues = (Map<String, String>) v;
        return localeValues == null ? null : getLocaleValue(localeValues);
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Both the start day and Time are zero-padded yyyy.MM.dd strings, so string comparison matches
     * calendar order. A start on or after Time returns After, an earlier start returns Before, and
     * a null or empty map returns false.
     */
    public static boolean isWithinDateWindow(Map<String, ?> config) {
        boolean enable = false;
        if (config != null && !config.isEmpty()) {
            String version = HSMapUtils.optString(config, null, "Time");
            boolean DEFAULT_FLAG_BEFORE = HSMapUtils.optBoolean(config, false, "Before");
            boolean flagAfter = HSMapUtils.optBoolean(config, false, "After");

            // A start time of zero or less falls back to today.
            long time = PanelUtils.getStartTime();
            String dateString = dateFormat.format(time > 0 ? new Date(time) : new Date());
            boolean belongsToEnable = dateString.compareTo(version) >= 0;
            new StringBuilder("Enable check install data : ").append(dateString).append(", enableDateLine = ").append(version);
            enable = belongsToEnable ? flagAfter : DEFAULT_FLAG_BEFORE;
        }

        return enable;
    }

    public static boolean isConfigEnabled(String... keys) {
        try {
            Map<String, ?> config = ConfigManager.getMap(keys);
            return isWithinDateWindow(config);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLocaleValue(Map<String, String> values) {
        Locale locale = PanelUtils.getCurrentLocale(HSApplication.getAppContext());
        String localLang = locale.getLanguage();

        // Chinese for China is keyed as zh-rCN. Other locales use only the language code, and a
        // missing key falls back to the Default entry.
        if ("zh".equals(localLang) && "CN".equals(locale.getCountry())) {
            // zh-rCN
            localLang = "zh-rCN";
        }
        String value = values.get(localLang);
        return value == null ? values.get("Default") : value;
    }
}
