package com.tormerio.util;

import android.app.Activity;
import android.content.Context;

/** The app context and the activity last created or restarted, as session.HSActivity records them. */
public final class AppGlobals {
    public static Context context;
    public static Activity currentActivity;
}
