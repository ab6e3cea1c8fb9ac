package com.tormerio.app.push.impl;

import com.tormerio.commons.utils.HSPreferenceHelper;

/**
 * The framework's push client, as far as the app calls it: the device token it keeps. No push
 * service is reachable here, so there is a token only once one has been received and stored.
 */
public final class PushManager {
    static final String PREF_DEVICE_TOKEN = "hs.app.push.DEVICE_TOKEN";

    private PushManager() {
    }

    public static String getDeviceToken() {
        return HSPreferenceHelper.getDefault().getString(PREF_DEVICE_TOKEN, null);
    }
}
