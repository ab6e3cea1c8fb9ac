/*
 * Error value with an integer code, a message and an optional map of extra details, which toString
 * renders for logging.
 */
package com.tormerio.commons.utils;

import java.util.Map;

public class HSError {
    private int code;
    private String message;
    private Map<String, Object> userInfo;

    public HSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * userInfo is stored by reference, so later changes the caller makes to the map show up in
     * toString.
     */
    public HSError(int code, String message, Map<String, Object> userInfo) {
        this.code = code;
        this.message = message;
        this.userInfo = userInfo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        StringBuilder errorStr = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
        // The two-argument constructor leaves userInfo null, and this check skips it. For example,
        // code 404 with message "x" gives only ErrorCode:[404] ErrorMessage:[x].
        if (userInfo != null && !userInfo.isEmpty()) {
            for (Map.Entry<String, Object> entry : userInfo.entrySet()) {
                errorStr.append("\nKey:[").append(entry.getKey()).append("]--->[").append(entry.getValue()).append("]");
            }
        }
        return errorStr.toString();
    }
}
