package com.bravotra.sdk;

/**
 * Every field is a static final String, so code compiled against it inlines the value and keeps
 * the old one until it is rebuilt.
 */
public class Constants {
    /**
     * The SDK's current version string.
     */
    public static final String BRAVOTRA_SDK_VERSION = "Core_1.5.3";

    /**
     * The tag used for logging system messages
     */
    public static final String BRAVOTRA_TAG = "BravoTraLog";

    /**
     * The console tag used for logging system messages
     */
    public static final String BRAVOTRA_CONSOLE = "BravoTraConsole";

    /**
     * The error tag used for logging system messages
     */
    public static final String BRAVOTRA_ERROR = "BravoTraError";

    /**
     * The banner tag used for logging system messages
     */
    public static final String BRAVOTRA_BANNER = "BravoTraBanner";

    /**
     * The interstitial tag used for logging system messages
     */
    public static final String BRAVOTRA_INTERSTITIAL = "BravoTraInterstitial";

    /**
     * The bridge tag used for logging system messages
     */
    public static final String BRAVOTRA_BRIDGE = "BravoTraBridge";

    /**
     * The utils tag used for logging system messages
     */
    public static final String BRAVOTRA_UTILS = "BravoTraUtilsLog";

    /**
     * The DMP tag used for logging system messages
     */
    public static final String BRAVOTRA_DMP = "BravoTraDMPLog";
    /**
     * The test tag used for logging system messages
     */
    public static final String BRAVOTRA_TEST = "BravoTraTest";

    /**
     * The custom tag used for logging system messages
     */
    public static final String BRAVOTRA_CUSTOM = "BravoTraCustomLog";

    /*
     * The native tag used for logging system messages
     */
    public static final String BRAVOTRA_NATIVE = "BravoTraNative";


    public static final String UPDATE_FILE = "bravotra-update-file";


    /**
     * Ends with a dot so that a class name can be appended directly to form a fully qualified name
     * in this package.
     */
    public final static String CUSTOM_PACKAGE = "com.bravotra.sdk.customevents.";
}
