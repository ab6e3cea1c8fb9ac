/*
 * Builds rounded backgrounds from GradientDrawable shapes: a pressed/normal state list for solid
 * buttons, and a ripple for transparent ones.
 */
package com.tormerio.chargingimprover.filter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Button backgrounds of the improver alert and its dialogs.
 */
public final class DrawableFactory {
    private static final int RIPPLE_COLOR = 0x33000000;

    /** The color darkened by a fifth, for the pressed state. */
    public static int getPressedColor(int color) {
        // Integer division rounds down, and alpha is kept: red 51, green 102 and blue 204 become
        // 40, 81 and 163.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }

    public static StateListDrawable createStateListDrawable(int color, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable takes the first matching entry, and the empty set matches every state,
        // so the pressed entry has to be added first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, roundRect(pressedColor, radius, radius, radius, radius));
        drawable.addState(new int[0], roundRect(color, radius, radius, radius, radius));
        return drawable;
    }

    /** A transparent button that ripples, with rounded bottom-right and bottom-left corners. */
    public static RippleDrawable createRippleDrawable(float bottomRightRadius, float bottomLeftRadius) {
        // With null content nothing is drawn at rest; the white shape only serves as the mask that
        // clips the ripple, so its color never shows.
        return new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), null,
                roundRect(Color.WHITE, 0, 0, bottomRightRadius, bottomLeftRadius));
    }

    private static GradientDrawable roundRect(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Radii run clockwise from top-left, as an x,y pair for each corner, so each value is
        // written twice to give circular corners.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }
}
