/*
 * Uses the current FlashlightActivity's window and root view as a screen light, and relies on the
 * system brightness setting stored by saveBrightness to undo the change. saveBrightness should run
 * before applySavedBrightness or restoreBrightness. Those two scale the saved value from the 0–255
 * setting range into the window's 0–1 range.
 */
package com.dorsaria.brightness;

import android.graphics.Color;
import android.provider.Settings;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.dorsaria.ledflashlight.FlashlightActivity;
import com.dorsaria.ledflashlight.panel.R;

public final class SystemBrightness extends BrightnessStrategy {
    /**
     * Stays -1 until saveBrightness succeeds; once scaled, that is a negative window brightness,
     * which Android treats as following the user's preferred brightness.
     */
    private int savedBrightness = -1;

    @Override
    public final boolean saveBrightness() {
        boolean success = true;
        try {
            // When the setting is not found, this returns false and keeps the previous value.
            savedBrightness = Settings.System.getInt(FlashlightActivity.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            success = false;
            ThrowableExtension.printStackTrace(e);
        }
        return success;
    }

    @Override
    final void applySavedBrightness() {
        try {
            android.view.WindowManager.LayoutParams lp = FlashlightActivity.getInstance().getWindow().getAttributes();
            // For example, a saved setting of 128 gives 128 / 255 ≈ 0.502.
            lp.screenBrightness = savedBrightness * (1f / 255);
            FlashlightActivity.getInstance().getWindow().setAttributes(lp);
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    final void showWhiteScreen() {
        try {
            FlashlightActivity.getInstance().findViewById(R.id.root_view).setBackgroundColor(0xFFFFFFFF);
            android.view.WindowManager.LayoutParams lp = FlashlightActivity.getInstance().getWindow().getAttributes();
            // Full window brightness, independent of the system setting.
            lp.screenBrightness = 1.0f;
            FlashlightActivity.getInstance().getWindow().setAttributes(lp);
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    final void showBlackScreen() {
        try {
            // Only the background changes; window brightness is left as it is.
            FlashlightActivity.getInstance().findViewById(R.id.root_view).setBackgroundColor(Color.BLACK);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    final void restoreBrightness() {
        try {
            android.view.WindowManager.LayoutParams lp = FlashlightActivity.getInstance().getWindow().getAttributes();
            lp.screenBrightness = savedBrightness * (1f / 255);
            FlashlightActivity.getInstance().getWindow().setAttributes(lp);
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
