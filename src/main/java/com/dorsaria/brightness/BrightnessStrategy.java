/*
 * Screen operations BrightnessManager delegates to when strategyEnabled is set; only
 * saveBrightness is public.
 */
package com.dorsaria.brightness;

public abstract class BrightnessStrategy {

    public abstract boolean saveBrightness();

    abstract void applySavedBrightness();

    abstract void showWhiteScreen();

    abstract void showBlackScreen();

    abstract void restoreBrightness();
}
