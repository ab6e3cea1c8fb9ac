package com.tormerio.flash;

import android.os.Build;

import com.tormerio.flashlight.manager.Flashlight;
import com.tormerio.flashlight.manager.FlashlightOn;
import com.tormerio.flashlight.manager.FlashlightTorch;
import com.tormerio.flashlight.manager.MotoFlashlight;
import com.tormerio.flashlight.manager.SamsungFlashlightTwo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one torch driver. It picks the first backend from flashlight.manager that can light
 * this device's flash, keeps its camera open while in use and tells the listeners each change.
 */
public final class FlashManager {
    private static FlashManager instance;

    public final List<FlashStateListener> listeners = new CopyOnWriteArrayList<>();
    public volatile boolean flashOn;
    private Flashlight flashlight;

    public static synchronized FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    /**
     * Opens the camera through the first backend that accepts this device: the maker's own way
     * first, then torch mode, then flash mode on with a running preview.
     */
    public synchronized boolean isAvailable() {
        if (flashlight != null) {
            return true;
        }
        Flashlight[] backends = {
                "motorola".equalsIgnoreCase(Build.MANUFACTURER) ? new MotoFlashlight() : null,
                "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? new SamsungFlashlightTwo() : null,
                new FlashlightTorch(), new FlashlightOn()};
        for (Flashlight backend : backends) {
            if (backend == null) {
                continue;
            }
            if (backend.openCamera()) {
                flashlight = backend;
                return true;
            }
            backend.closeCamera();
        }
        return false;
    }

    public synchronized boolean turnOn() {
        if (!isAvailable() || !flashlight.openLighting()) {
            return false;
        }
        setFlashOn(true);
        return true;
    }

    public synchronized void turnOff() {
        if (flashlight != null) {
            flashlight.stopLighting();
        }
        setFlashOn(false);
    }

    /**
     * Turns the flash off and frees the camera; the next turnOn opens it again.
     */
    public synchronized void release() {
        if (flashlight != null) {
            flashlight.stopLighting();
            flashlight.closeCamera();
            flashlight = null;
        }
        setFlashOn(false);
    }

    private void setFlashOn(boolean on) {
        if (flashOn != on) {
            flashOn = on;
            for (FlashStateListener listener : listeners) {
                listener.onEvent();
            }
        }
    }
}
