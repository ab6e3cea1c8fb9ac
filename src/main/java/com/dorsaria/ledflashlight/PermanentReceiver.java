package com.dorsaria.ledflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Static keep-alive receiver (off until StartupHelper enables it): restarts the permanent service after boot. */
public class PermanentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StartupHelper.startPermanentService();
    }
}
