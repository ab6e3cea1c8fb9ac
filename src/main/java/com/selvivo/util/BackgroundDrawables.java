/*
 * Builds a GradientDrawable filled with one colour and rounded corners. When pressed feedback is
 * requested, it is wrapped in a StateListDrawable whose pressed state uses the same colour with
 * its HSV value reduced by a fifth.
 */
package com.selvivo.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Solid rounded-corner backgrounds, optionally darker while pressed. */
public final class BackgroundDrawables {

    public static Drawable createRoundedBackground(int color, float radius, boolean pressedState) {
        GradientDrawable normal = rounded(color, radius);
        if (!pressedState) {
            return normal;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: a value of 0.5 becomes 0.4. Hue, saturation and the original alpha are kept.
        hsv[2] *= 0.8f;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, rounded(Color.HSVToColor(Color.alpha(color), hsv), radius));
        // A StateListDrawable uses the first state that matches and an empty state set matches
        // anything, so this fallback must come after the pressed state.
        states.addState(new int[0], normal);
        return states;
    }

    private static GradientDrawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
