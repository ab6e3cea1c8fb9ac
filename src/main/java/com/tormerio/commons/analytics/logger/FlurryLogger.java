package com.tormerio.commons.analytics.logger;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/** Flurry sessions and events. */
public class FlurryLogger {
    private Context context;
    private boolean isStarted = false;

    public void start(Context context) {
        if (isStarted) {
            return;
        }
        this.context = context;
        FlurryAgent.onStartSession(context);
        isStarted = true;
    }

    public void stop() {
        if (!isStarted) {
            return;
        }
        FlurryAgent.onEndSession(context);
        isStarted = false;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void logEvent(String eventId, Map<String, String> params) {
        FlurryAgent.logEvent(eventId, params);
    }
}
