/*
 * Wraps the Facebook app-events SDK. start initializes the SDK, activates the app and creates a
 * logger once, and stop drops that logger so a later start repeats the setup. Both do nothing
 * below API 15.
 */
package com.tormerio.commons.analytics.logger;

import android.content.Context;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookLogger {
    private Context context;
    private AppEventsLogger logger;
    private boolean isStarted = false;
    private boolean isSupported  = false;
    public FacebookLogger() {
        isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public void start(Context context) {
        if (!isSupported) {
            return;
        }
        if (isStarted) {
            return;
        }
        this.context = context;
        isStarted = true;
        FacebookSdk.sdkInitialize(this.context);
        AppEventsLogger.activateApp(this.context);
        logger = AppEventsLogger.newLogger(this.context);
    }

    public void stop() {
        if (!isSupported) {
            return;
        }
        if (!isStarted) {
            return;
        }
        // Only the reference is cleared; the SDK is not shut down and context stays stored.
        logger = null;
        isStarted = false;
    }

}
