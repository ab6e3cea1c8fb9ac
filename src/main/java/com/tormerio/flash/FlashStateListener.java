package com.tormerio.flash;

/**
 * Told by FlashManager each time its flashOn state changes.
 */
public interface FlashStateListener {
    void onEvent();
}
