package com.dorsaria.content;

import com.tormerio.commons.config.ConfigManager;

/**
 * Feature switches read from the app config under Application/Content. Each one is false when the
 * config has no value.
 */
@SuppressWarnings("WeakerAccess")
public final class ContentConfig {

    /**
     * @return true if the would-you-rather part of the content feature should be shown
     */
    public static boolean isRatherEnabled() {
        return ConfigManager.getBoolean(false, "Application", "Content", "Rather", "Enable");
    }

    /**
     * @return true if the trivia part of the content feature should be shown
     */
    public static boolean isQuizEnabled() {
        return ConfigManager.getBoolean(false, "Application", "Content", "Quiz", "Enable");
    }
}
