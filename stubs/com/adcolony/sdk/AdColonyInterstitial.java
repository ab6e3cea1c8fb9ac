// Stand-in for the AdColony SDK (not served): show opens AdColonyInterstitialActivity, a
// full-screen placeholder; closing it reports the ad closed.
package com.adcolony.sdk;

import android.content.Context;
import android.content.Intent;

public class AdColonyInterstitial {
    static AdColonyInterstitial showing;
    private final Context context;
    final AdColonyInterstitialListener listener;

    AdColonyInterstitial(Context context, AdColonyInterstitialListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean show() {
        showing = this;
        context.startActivity(new Intent(context, AdColonyInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.onOpened(this);
        return true;
    }
}
