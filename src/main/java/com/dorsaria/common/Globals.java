package com.dorsaria.common;

/** Process-wide state: whether the flashlight library is active (LibraryReceiver clears it). */
public final class Globals {
    public static boolean isActive = true;

    private Globals() {
    }
}
