package net.vallara.ads.base;

import net.vallara.ads.common.utils.AcbCallback;

/**
 * Error statuses of the ads library. Codes: 1 bad arguments, 2 no source or destroyed, 4 repeated
 * failure, 9 exception, 14 vendor not allowed or no network, 15 no placement id, 16 bad size,
 * 19 bid timeout, 20 no fill, 22 SDK not ready, 25 mediation timeout, 26 all no fill, 27 all fake,
 * 90 bid failed.
 */
public final class AcbError extends AcbCallback {
    /** Vendor errors carry no code of their own. */
    public static final int VENDOR_ERROR = 3;

    private AcbError(int code, String message) {
        super(code, message);
    }

    public static AcbError create(int code) {
        return new AcbError(code, null);
    }

    public static AcbError create(int code, String message) {
        return new AcbError(code, message);
    }

    public static AcbError create(String vendor, String message) {
        return new AcbError(VENDOR_ERROR, vendor + ": " + message);
    }

    public static String getReason(AcbCallback status) {
        return status == null ? "" : (status.message == null ? "code_" + status.code : status.message);
    }
}
