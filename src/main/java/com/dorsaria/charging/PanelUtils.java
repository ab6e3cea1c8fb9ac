/*
 * Collects static helpers used by the panel and charging screens: Android version flags, pixel and
 * screen-size math, locale- and region-aware lookups in config maps, and comma-joined string lists
 * in SharedPreferences. It also covers lock-screen and status-bar window setup, Google Play
 * redirects and analytics events. Several methods take the application context from HSApplication
 * rather than a parameter, so the application must be running before they are called. density and
 * startTime are filled lazily on first use and kept in static fields for later calls.
 * putStringList and getStringList share one storage format and must be used as a pair for a given
 * key.
 */
package com.dorsaria.charging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.PreferenceStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static members and is final, so it cannot be subclassed.
 */
public final class PanelUtils {
    /**
     * Pixels per dp, derived from densityDpi over the 160 dpi baseline; a value of 0 or less means
     * it has not been computed yet.
     */
    private static float density;
    /**
     * Cached start time in milliseconds; a value of 0 or less means it has not been resolved yet.
     */
    private static long startTime;

    /**
     * Each flag is set once in the static block from SDK_INT, so callers test a boolean instead of
     * comparing API levels.
     */
    public static final boolean isJellyBeanOrLater;
    /**
     * The only "below" flag; it is the exact inverse of isJellyBeanMr2OrLater.
     */
    public static final boolean isBelowJellyBeanMr2;
    public static final boolean isJellyBeanMr1OrLater;
    public static final boolean isJellyBeanMr2OrLater;
    public static final boolean isKitKatOrLater;
    public static final boolean isLollipopOrLater;
    public static final boolean isLollipopMr1OrLater;
    public static final boolean isMarshmallowOrLater;
    public static final boolean isNougatOrLater;
    public static final boolean isOreoOrLater;

    private static final Pattern TRIM_PATTERN = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    static {
        isJellyBeanOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        isBelowJellyBeanMr2 = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2);
        isJellyBeanMr1OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
        isJellyBeanMr2OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
        isKitKatOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT); // API 19
        isLollipopOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        isLollipopMr1OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);
        isMarshmallowOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        isNougatOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
        isOreoOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

    }

    public static int dpToPx(float dp) {
        // Computed on the first call only. For example, densityDpi 480 gives 3.0, so dpToPx(16)
        // returns 48.
        if (density <= 0.0f) {
            density = ((float) HSApplication.getAppContext().getResources().getDisplayMetrics().densityDpi) / 160.0f;
        }
        // Math.round rounds halves up: at density 1.5, 3 dp gives 4.5 and returns 5.
        return Math.round(density * dp);
    }

    public static int getMinScreenSide(Context context) {
        // Returned only when context is null.
        int defaultSide = 1080;
        if (context != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            // Taking the smaller of width and height gives the same result in portrait and
            // landscape.
            return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return defaultSide;
    }

    public static long getStartTime() {
        // Resolved once, as the install time, or as the current time when HSApplication reports 0.
        // Later calls return the cached value.
        if (startTime <= 0) {
            startTime = HSApplication.getInstallTime();
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }
        return startTime;
    }

    /**
     * Never returns null. When the launcher icon cannot be decoded, the method returns a blank 1x1
     * ARGB_8888 bitmap instead.
     */
    public static Bitmap decodeBadgeBitmap(Resources resources) {
        Bitmap badgeBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        if (badgeBitmap != null) {
            return badgeBitmap;
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Generic so callers get a typed view without a cast. If T is the wrong type, the
     * ClassCastException is raised at the caller's assignment.
     */
    public static <T extends View> T findActivityView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findChildView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Tries keys from most to least specific: language-country, then language, then "Default". For
     * French in Canada that is "fr-CA", then "fr", then "Default". Returns null when none of the
     * three is present.
     */
    public static String getLocalizedValue(Map<String, String> map) {
        Locale locale = getCurrentLocale(HSApplication.getAppContext());
        String language = locale.getLanguage();
        // With an empty country this key ends in a dash, such as "fr-", and the lookup normally
        // falls through to the bare language key.
        String value = map.get(new StringBuilder().append(language).append("-").append(locale.getCountry()).toString());
        if (value == null) {
            value = map.get(language);
        }
        if (value == null) {
            return map.get("Default");
        }
        return value;
    }

    /**
     * key names both the preferences file and the entry in it. An absent or empty value gives a new mutable
     * list. Otherwise Arrays.asList returns a fixed-size list, so add and remove throw. split
     * drops trailing empty items, so "a,," reads back as [a].
     */
    public static List<String> getStringList(Context context, String key) {
        String string = context.getSharedPreferences(key, 0).getString(key, null);
        if (string == null || string.length() == 0) {
            return new ArrayList();
        }
        // Items are not trimmed, so a stored "a, b" yields "a" and " b".
        return Arrays.asList(string.split(","));
    }

    /**
     * The first Regional entry whose Regions list contains the device country code wins. A
     * malformed Regional section is caught and falls through to Default. The result is null when
     * key or Default is missing.
     */
    public static Map<String, Object> getRegionalConfig(Map<String, Object> map, String key) {
        // The country comes from the JVM default locale, not from getCurrentLocale, so it can
        // differ from the resource configuration used by getLocalizedValue.
        String country = Locale.getDefault().getCountry();
        if (map.containsKey(key)) {
            // This cast sits outside the try, so a section that is not a Map throws to the caller.
            // Only reading the Regional list is guarded.
            Map section = (Map) map.get(key);
            try {
                List<Map> list = (List<Map>) section.get("Regional");
                if (list != null) {
                    for (Map regional : list) {
                        List regions = (List) regional.get("Regions");
                        if (regions != null && regions.contains(country)) {
                            return regional;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (section.containsKey("Default")) {
                return (Map) section.get("Default");
            }
        }
        return null;
    }

    /**
     * A String value is returned as is. A Map value is read as language-to-text, keyed by bare
     * language codes such as "en", and "en" is the fallback. That fallback may itself be absent,
     * which gives null. Any other value type also gives null.
     */
    public static String getLocalizedConfigString(Map<String, Object> configMap, String key) {
        if (configMap.containsKey(key)) {
            Object value = configMap.get(key);
            if (value instanceof String) {
                return (String) value;
            } else if (value instanceof Map) {
                Map localized = (Map) value;
                String language = Locale.getDefault().getLanguage();
                return localized.containsKey(language) ? (String) localized.get(language) : (String) localized.get("en");
            } else {
                return null;
            }
        }
        return null;
    }

    @TargetApi(17)
    public static boolean isRtlLayout() {
        // Stays false on every device below API 17, whatever its language.
        boolean rtl = false;
        Resources resources = HSApplication.getAppContext().getResources();
        // getLayoutDirection only exists from API 17,
        // hence the version check.
        if (isJellyBeanMr1OrLater && resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rtl = true;
        }
        return rtl;
    }

    /**
     * On KitKat and later, makes the status bar translucent and overlays a strip coloured
     * transparent_black with the system status bar height. It then lets the content root fit
     * system windows. Below KitKat it does nothing.
     */
    public static void applyTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The height comes from the platform status_bar_height dimen, looked up by name. If
            // that lookup returns 0, getDimensionPixelSize throws Resources.NotFoundException.
            int dimensionPixelSize = activity.getResources().getDimensionPixelSize(
                    activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            View view = new View(activity);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimensionPixelSize));
            view.setBackgroundColor(ContextCompat.getColor(activity,
                    com.dorsaria.ledflashlight.panel.R.color.transparent_black));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
            // setContentView must already have been called. Child 0 of the content frame is the
            // activity's root layout; without one it is null and the next line throws.
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
            // fitsSystemWindows makes the root take the status-bar inset as padding, and
            // clipToPadding keeps children out of that padding. Together they push content below
            // the strip.
            viewGroup2.setFitsSystemWindows(true);
            viewGroup2.setClipToPadding(true);
        }
    }

    /**
     * A missing or null value is logged as an exception and returns an empty string rather than
     * null. A String value is returned directly; any other value goes to getLocalizedValue as a
     * per-locale map.
     */
    public static String getConfigString(Map<String, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            EventLogger.logException(new IllegalArgumentException("Key map is NULL, key = " + key));
            return "";
        } else if (value instanceof String) {
            return (String) value;
        } else {
            return getLocalizedValue((Map) map.get(key));
        }
    }

    /**
     * The configured delay is in hours and is multiplied by 3600000 ms. A delay of 4 turns this
     * true once more than 14400000 ms have passed since getStartTime.
     */
    public static boolean shouldShowGuide() {
        return System.currentTimeMillis() - getStartTime() > (3600000L
                * ConfigManager.getInteger(4, new String[]{"Application", "FeaturesGuide",
                "ChargingGuide", "OutsideAppGuide", "GuideAlertDelayTime"}));
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED is added in every case. FLAG_DISMISS_KEYGUARD is added only when the
     * keyguard is not secure, so this code never asks to dismiss a PIN, pattern or password lock.
     */
    public static void makeWindowShowOverLockscreen(Activity activity) {
        boolean keyguardSecure = false;
        // isKeyguardSecure exists only from API 16. Below that the keyguard is treated as not
        // secure and the dismiss flag is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            keyguardSecure = false;
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null) {
                keyguardSecure = false;
            } else {
                keyguardSecure = keyguardManager.isKeyguardSecure();

                new StringBuilder("isKeyguardSecure: ").append(keyguardManager.isKeyguardSecure()).append(" isKeyguardLocked: ").append(keyguardManager.isKeyguardLocked());
            }
        }
        Window window = activity.getWindow();
        // On KitKat and later, both system bars become translucent so the window can draw behind
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (!keyguardSecure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Joins items with commas and escapes nothing. An item containing a comma comes back from
     * getStringList as two items, and a null item is written as "null". An empty list stores "",
     * which getStringList reads as a new empty list. commit writes synchronously and blocks until
     * the write finishes.
     */
    public static void putStringList(Context context, String key, List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        // Puts a separator before every item except the first.
        boolean afterFirst = false;
        for (String item : list) {
            if (afterFirst) {
                stringBuilder.append(",");
            } else {
                afterFirst = true;
            }
            stringBuilder.append(item);
        }
        String joined = stringBuilder.toString();
        SharedPreferences.Editor edit = context.getSharedPreferences(key, 0).edit();
        edit.putString(key, joined);
        edit.commit();
    }

    /**
     * Each widget event carries the widget name under the WidgetName parameter; the three methods
     * differ only in event name and logEvent overload.
     */
    public static void reportWidgetAdded(String widgetName) {
        EventLogger.logEvent("Widget_Added_New", "WidgetName", widgetName);
    }

    public static void reportWidgetDeleted(String widgetName) {
        Map params = new HashMap();
        params.put("WidgetName", widgetName);
        EventLogger.logEvent("Widget_Deleted_New", params);
    }

    public static void reportWidgetClicked(String widgetName) {
        Map params = new HashMap();
        params.put("WidgetName", widgetName);
        EventLogger.logEvent("Widget_Clicked_New", params);
    }

    public static boolean isSamsungAndroid422() {
        String manufacturer = Build.MANUFACTURER;
        String release = Build.VERSION.RELEASE;
        // Returns true only for Samsung devices whose release string starts with "4.2.2". The
        // manufacturer check ignores case; the release check does not.
        if (!"samsung".equalsIgnoreCase(manufacturer) || !release.startsWith("4.2.2")) {
            return false;
        }
        return true;
    }

    /**
     * Logs DirectToGooglePlay, then opens targetPackage's store page with a referrer made of
     * query-style pairs. An empty feature or viewType is left out of both the referrer and the
     * event parameters.
     */
    public static void openInGooglePlay(String feature, String viewType, String targetPackage) {
        Map params = new HashMap();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("packageName=com.dorsaria.ledflashlight.panel");
        params.put("TargetPackageName", targetPackage);
        if (!TextUtils.isEmpty(feature)) {
            stringBuilder.append("&feature=" + feature);
            params.put("feature", feature);
        }
        if (!TextUtils.isEmpty(viewType)) {
            stringBuilder.append("&viewType=" + viewType);
            params.put("viewType", viewType);
        }
        stringBuilder.append("&versionName=1.4.0");
        stringBuilder.append("&internal=com.dorsaria.ledflashlight.panel");
        EventLogger.logEvent("DirectToGooglePlay", params);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Uri.encode turns the whole referrer into one query value, so its own & and = do not
            // split the outer query. For example, "packageName=a.b&feature=F" becomes
            // "packageName%3Da.b%26feature%3DF".
            intent.setData(Uri.parse("market://details?id=" + targetPackage + "&referrer=" + Uri.encode(stringBuilder.toString())));
            HSApplication.getAppContext().startActivity(intent);
            new StringBuilder("Panel_Utils>>>market  ").append(intent.getDataString());
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackage + "&referrer=" + Uri.encode(stringBuilder.toString())));
            HSApplication.getAppContext().startActivity(intent);
            new StringBuilder("Panel_Utils>>>web  ").append(intent.getDataString());
        }
    }

    /**
     * Returns true when the receiver is null or was unregistered. Returns false when
     * unregisterReceiver threw, for example IllegalArgumentException for a receiver never
     * registered on this context.
     */
    public static boolean unregisterQuietly(Context context, BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver != null) {
            try {
                context.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                new StringBuilder("Error unregistering broadcast receiver: ").append(broadcastReceiver).append(" at ");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The count is stored back as count + 1 before the runnable runs, so a runnable that throws
     * still uses up one of its maxCount runs. With maxCount <= 0 it never runs.
     */
    public static boolean runWithCountLimit(Runnable runnable, String key, int maxCount) {
        // Each key has its own counter, so different callers can keep separate limits.
        int count = PreferenceStore.getDefault().getInt(key, 0);
        if (count >= maxCount) {
            return false;
        }
        PreferenceStore.getDefault().putInt(key, count + 1);
        runnable.run();
        return true;
    }

    /**
     * Returns count distinct indices from 0..total-1 in random order, e.g. (5, 3) could give [4, 0, 2].
     * Returns null when total <= 0 or count > total. With count == 0 it returns an empty array, and a negative
     * count throws NegativeArraySizeException.
     */
    public static int[] pickRandomIndices(int total, int count) {
        if (count > total + 0 || total <= 0) {
            return null;
        }
        List shuffled = new ArrayList();
        for (int index = 0; index < total; index++) {
            shuffled.add(Integer.valueOf(index));
        }
        // Shuffling the full list and taking a prefix guarantees distinct picks. It builds all
        // total entries even when count is small.
        Collections.shuffle(shuffled);
        int[] indices = new int[count];
        for (int index = 0; index < count; index++) {
            indices[index] = ((Integer) shuffled.get(index)).intValue();
        }
        return indices;
    }

    /** Screen flash is the flash that blinks on incoming calls (the call reminder). */
    public static void enableScreenFlash() {
        ToolbarPrefs.setCallReminderEnabled(true);
    }

    public static float celsiusToFahrenheit(int celsius) {
        // The division is by 5.0f, so the fraction survives: 37 gives 333 / 5.0 + 32 = 98.6.
        // celsius * 9 is computed as an int first.
        return celsius * 9 / 5.0f + 32;
    }

    /** New versions take their feature settings from autopilot instead of the app config. */
    public static boolean isAutopilotEnabled() {
        return isNewVersion();
    }

    public static void reportCpuTemperature(int celsius) {
        // Reports whole degrees Fahrenheit: 37 becomes 98.6, which rounds to 99.
        EventLogger.logEvent("Toolbar_CpuTemperature_Fahrenheit", "Temperature", String.valueOf(Math.round(celsiusToFahrenheit(celsius))));
    }

    public static boolean isFirstLaunch() {
        // Defaults to true until markFirstLaunchDone stores false under the same key.
        return PreferenceStore.getDefault().getBoolean("PREF_KEY_IS_FIRST_LAUNCH", true);
    }

    public static void markFirstLaunchDone() {
        PreferenceStore.getDefault().putBoolean("PREF_KEY_IS_FIRST_LAUNCH", false);
    }

    public static boolean isCameraPermissionGuideFirstShown() {
        // Defaults to true while the key is unset; no method here writes it.
        return PreferenceStore.getDefault().getBoolean("PREF_KEY_IS_CAMERA_PERMISSION_GUIDE_FIRST_SHOWN", true);
    }

    public static boolean isSameAppVersion() {
        // True when the first and current launch records carry the same appVersionCode.
        return HSApplication.getFirstLaunchInfo().appVersionCode == HSApplication.getCurrentLaunchInfo().appVersionCode;
    }

    public static boolean isNewVersion() {
        // Reads the first launch's version code, so the answer follows the version first
        // installed, not the one running now.
        return HSApplication.getFirstLaunchInfo().appVersionCode >= 74;
    }

    public static boolean isGoBuild() {
        return TextUtils.equals("panel", "go");
    }

    public static float scaleFontSize(float fontSize) {
        // Multiplies by 1.8; for example, 10 becomes 18.
        return (fontSize * 1.8f);
    }

    /**
     * A null context gives 0. With an Activity on API 17 and later, the bar is measured as the gap
     * between the real and usable display heights. Other contexts fall back to the platform dimens
     * when hasNavigationBar allows it.
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        if (context != null) {
            if ((context instanceof Activity) && isJellyBeanMr1OrLater) {
                Activity activity = (Activity) context;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int usableHeight = displayMetrics.heightPixels;
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int realHeight = displayMetrics.heightPixels;
                // For example, a real height of 2340 and a usable height of 2214 give 126. A bar
                // on the side in landscape takes width, not height, so the gap is 0.
                return realHeight > usableHeight ? realHeight - usableHeight : 0;
            }
            Resources resources = context.getResources();
            if (hasNavigationBar(context)) {
                // The portrait dimen is tried first. The landscape one is used only when the
                // portrait resource is missing, not when the device is in landscape.
                int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (identifier > 0) {
                    height = resources.getDimensionPixelSize(identifier);
                } else {
                    int landscapeIdentifier = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    if (landscapeIdentifier > 0) {
                        height = resources.getDimensionPixelSize(landscapeIdentifier);
                    }
                }
            }
        }
        return height;
    }

    /**
     * A null context gives 1920. On API 17 and later the result is the larger of the metrics
     * height and the real display height, so system bars count when the metrics leave them out.
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 1920;
        }
        int height = context.getResources().getDisplayMetrics().heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            new StringBuilder("height == ").append(height).append(", w == ").append(point.x).append(", h == ").append(point.y);
            if (point.y > height) {
                return point.y;
            }
            return height;
        }
        // Without the real display size, add the navigation bar only when that rounds the height to a multiple of 10
        int navigationBarHeight = getNavigationBarHeight(context);
        new StringBuilder("Layout h == ").append(height).append(", navigationBarHeight == ").append(navigationBarHeight);
        // For example, height 1794 with a 126 bar sums to 1920, so 1920 is used. A height of 1800
        // already ends in 0 and stays 1800. Height 1794 with a 100 bar sums to 1894 and stays
        // 1794.
        if (!(navigationBarHeight == 0 || height % 10 == 0 || (height + navigationBarHeight) % 10 != 0)) {
            height += navigationBarHeight;
        }
        new StringBuilder("height == ").append(height).append(", navigationBarHeight == ").append(navigationBarHeight);
        return height;
    }

    // Reads the system config flag, which the qemu.hw.mainkeys property can override
    private static boolean hasNavigationBar(Context context) {
        // Always false below KitKat, so the dimen fallback in getNavigationBarHeight returns 0
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        boolean showsBar = true;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure here is caught below and leaves showsBar as it was.
            Method method = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            String mainKeys = (String) method.invoke(null, "qemu.hw.mainkeys");
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier("config_showNavigationBar",
                    "bool", "android");
            // When the resource is missing, or the reflective call throws, showsBar stays true. In that
            // case only a permanent menu key turns the result false. A "1" in qemu.hw.mainkeys
            // overrides the resource.
            if (identifier != 0) {
                showsBar = resources.getBoolean(identifier);
                if ("1".equals(mainKeys)) {
                    showsBar = false;
                }
            }
        } catch (Throwable th) {
        }
        // hasPermanentMenuKey is checked outside the try, so a hardware menu key gives false in
        // every case.
        return showsBar && !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Falls back from loadLabel to applicationInfo.name, then to the package name itself. An
     * uninstalled package makes getApplicationInfo throw NameNotFoundException, and the empty
     * string is returned.
     */
    public static String getAppLabel(String packageName) {
        String label = "";
        try {
            PackageManager packageManager = HSApplication.getAppContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                label = applicationInfo.loadLabel(packageManager).toString();
                if (TextUtils.isEmpty(label) && !TextUtils.isEmpty(applicationInfo.name)) {
                    label = applicationInfo.name;
                }
                if (TextUtils.isEmpty(label)) {
                    return packageName;
                }
            }
        } catch (Exception e) {
            return label;
        }
        return label;
    }

    public static Drawable getAppIcon(String packageName) {
        // Loaded before the lookup so it can be returned when the package is unknown or its icon
        // cannot be read.
        Drawable defaultIcon = HSApplication.getAppContext().getResources()
                .getDrawable(R.mipmap.ic_launcher);
        try {
            return HSApplication.getAppContext().getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return defaultIcon;
        }
    }

    /**
     * Uses the first configured locale on API 24 and later and the single locale field before
     * that. Falls back to the JVM default if either is null.
     */
    public static Locale getCurrentLocale(Context c) {
        Locale loc;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loc = c.getResources().getConfiguration().getLocales().get(0);
        } else {
            loc = c.getResources().getConfiguration().locale;
        }

        return loc != null ? loc : Locale.getDefault();
    }

    /**
     * Follows the same market-then-https flow as openInGooglePlay, but with fixed feature and
     * viewType values and internal set to panel. The event is logged without parameters.
     */
    public static void openCrossPromotionInGooglePlay() {
        EventLogger.logEvent("DirectToGooglePlay");
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("packageName=com.dorsaria.ledflashlight.panel");
        stringBuilder.append("&feature=" + "DefaultFeature");
        stringBuilder.append("&viewType=" + "DefaultViewType");
        stringBuilder.append("&versionName=1.4.0");
        stringBuilder.append("&internal=panel");

        // The target package comes from the CrossPromotion AddressInGooglePlay config entry; the
        // first argument is the package id used when that entry is absent.
        String address = ConfigManager.getString("com.colorphone.smooth.dialer",
                new String[]{"Application", "CrossPromotion", "AddressInGooglePlay"});
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://details?id=" + address + "&referrer=" + Uri.encode(stringBuilder.toString())));
            HSApplication.getAppContext().startActivity(intent);
            new StringBuilder("Panel_Utils>>>market  ").append(intent.getDataString());
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + address + "&referrer=" + Uri.encode(stringBuilder.toString())));
            HSApplication.getAppContext().startActivity(intent);
            new StringBuilder("Panel_Utils>>>web  ").append(intent.getDataString());
        }
    }
}
