package net.vallara.autopilot.core;

/** The asset name of the default config, given to Autopilot.initialize. */
public final class AutopilotSettings {
    public static String configName = "Autopilot_Config.json";

    private AutopilotSettings() {
    }
}
