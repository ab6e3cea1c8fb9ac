package net.vallara.ads.common.utils;

/**
 * Error status of a load: a code (see AcbError) and an optional message.
 */
public class AcbCallback {
    public final int code;
    public final String message;

    public AcbCallback(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AcbError(" + code + (message == null ? ")" : ", " + message + ")");
    }
}
