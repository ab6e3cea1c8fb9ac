/*
 * Routes screen and flash commands to one of two targets: a BrightnessStrategy when the static
 * strategyEnabled flag is set, otherwise a FlashManager fallback. Every command is synchronized on
 * the instance, updates active, and prints rather than rethrows any exception from the target. The
 * caller must assign the target for the current mode before issuing commands.
 */
package com.dorsaria.brightness;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.flash.FlashManager;

public final class BrightnessManager {
    /**
     * Static, so it is shared by all instances, and each new BrightnessManager resets it to false.
     */
    public static boolean strategyEnabled = false;

    public FlashManager fallbackController;
    public boolean active;
    public BrightnessStrategy strategy;

    public BrightnessManager() {
        strategyEnabled = false;
        active = false;
        strategy = null;
    }

    public static boolean isStrategyEnabled() {
        return strategyEnabled;
    }

    /**
     * The strategy path first applies the saved brightness. Afterwards the target that was used is
     * set to null, so a new one must be assigned before any further command.
     */
    public final synchronized void release() {
        active = false;
        try {
            if (strategyEnabled) {
                strategy.applySavedBrightness();
                strategy = null;
            } else {
                fallbackController.release();
                fallbackController = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public final synchronized void showWhiteScreen() {
        active = true;
        try {
            if (strategyEnabled) {
                strategy.showWhiteScreen();
            } else {
                fallbackController.turnOn();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public final synchronized void showBlackScreen() {
        active = false;
        try {
            if (strategyEnabled) {
                strategy.showBlackScreen();
            } else {
                fallbackController.turnOff();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public final synchronized void restoreBrightness() {
        active = false;
        try {
            if (strategyEnabled) {
                strategy.restoreBrightness();
            } else {
                fallbackController.turnOff();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
