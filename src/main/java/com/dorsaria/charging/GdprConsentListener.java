/*
 * Handles the consent answer. Accepting stores consent and, 100 ms later, calls
 * FlashlightActivity.onGdprResult if that activity still exists and isn't finishing. Declining
 * logs an event and calls it at once.
 */
package com.dorsaria.charging;

import android.os.Handler;

import com.tormerio.app.framework.GdprConsent;
import com.dorsaria.ledflashlight.FlashlightActivity;

public final class GdprConsentListener implements GdprConsent.ConsentListener {
    @Override
    public final void onAccept() {
        GdprConsent.setConsentGranted(true);
        // new Handler() binds to the calling thread's Looper, so onAccept must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (FlashlightActivity.getInstance() != null && !FlashlightActivity.getInstance().isFinishing()) {
                    FlashlightActivity.getInstance().onGdprResult();
                }
            }
        }, 100L);
    }

    @Override
    public final void onDecline() {
        EventLogger.logEvent("GDPR_onDecline_should_not_show");
        FlashlightActivity.getInstance().onGdprResult();
    }
}
