/*
 * Caches typefaces in one synchronized map, keyed by asset file name or by "family/style". Each
 * typeface is built only on its first request.
 */
package com.selvivo.util;

import android.graphics.Typeface;

import com.tormerio.app.framework.HSApplication;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from asset font files or by family name, cached. */
public final class TypefaceLoader {
    /**
     * Only accessed inside the synchronized methods, which guard the HashMap against concurrent
     * callers.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface load(String fileName) {
        Typeface typeface = cache.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(HSApplication.getContext().getAssets(), fileName);
            cache.put(fileName, typeface);
        }
        return typeface;
    }

    public static synchronized Typeface load(String familyName, int style) {
        // Example: family "sans-serif" with Typeface.BOLD (1) gives the key "sans-serif/1".
        String key = familyName + "/" + style;
        Typeface typeface = cache.get(key);
        if (typeface == null) {
            typeface = Typeface.create(familyName, style);
            cache.put(key, typeface);
        }
        return typeface;
    }

    /** The font family that a font resource names. */
    public static final class FontNameResolver {
        /**
         * Returns the string resource text, such as an id from ViewResources.FontResources.
         */
        public static String resolve(int fontResId) {
            return HSApplication.getContext().getString(fontResId);
        }
    }
}
