package com.dorsaria.content;

/**
 * Lottie icon types; the value is the asset folder name.
 */
public enum IconType {
    /**
     * Quiz icon
     */
    QUIZ("quiz"),

    /**
     * Rather icon
     */
    RATHER("rather");

    /**
     * Declaration order matters, because LottieIconController picks the preferred icon by ordinal
     * from the session id parity.
     */
    String path;

    IconType(String path) {
        this.path = path;
    }
}
