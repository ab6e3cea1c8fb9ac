/*
 * Turns a configured switch-style value into a view transition and runs it. fromValue accepts a
 * constant name or an index and falls back to the sliding style. animate hands the swap to the
 * chosen transition.
 */
package net.vallara.ads.expressad.transition;

import android.view.View;

import com.crashlytics.android.Crashlytics;

import net.vallara.ads.expressad.ExpressAdContainer;

public enum SwitchStyle {
    SwitchStyle1(new SlideTransition()),
    SwitchStyle2(new InstantTransition());

    private static final SwitchStyle DEFAULT = SwitchStyle1;
    /**
     * Used for index lookup: index 0 is SwitchStyle1 (slide) and index 1 is SwitchStyle2
     * (instant).
     */
    private static SwitchStyle[] VALUES = values();
    private Transition transition;

    private SwitchStyle(Transition transition) {
        this.transition = transition;
    }

    public static SwitchStyle fromValue(Object value) {
        int intValue;
        if (value == null) {
            return DEFAULT;
        }
        // A string is first matched by name ignoring case, so "switchstyle2" gives SwitchStyle2.
        // It is then tried as an index, so "1" gives SwitchStyle2. A string like "abc" or "5"
        // throws, is logged and yields DEFAULT.
        if (value instanceof String) {
            String name = (String) value;
            for (SwitchStyle switchStyle : values()) {
                if (name.equalsIgnoreCase(switchStyle.name())) {
                    return switchStyle;
                }
            }
            try {
                return VALUES[Integer.parseInt(name)];
            } catch (Exception e) {
                // A failure while logging is swallowed, so a style is still returned.
                try {
                    Crashlytics.logException(e);
                } catch (Throwable th) {
                }
                return DEFAULT;
            }
        } else if (!(value instanceof Integer)) {
            return DEFAULT;
        } else {
            try {
                intValue = ((Integer) value).intValue();
                // A negative index, or one of 2 or more, throws ArrayIndexOutOfBoundsException,
                // which is caught below.
                return VALUES[intValue];
            } catch (Exception e2) {
                try {
                    Crashlytics.logException(e2);
                } catch (Throwable th2) {
                }
                return DEFAULT;
            }
        }
    }

    public final void animate(ExpressAdContainer expressAdContainer, View oldView, View newView, Runnable runnable) {
        this.transition.switchViews(expressAdContainer, oldView, newView, runnable);
    }
}
