package com.dorsaria.ledflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.app.alerts.impl.AlertManager;

public class LibraryReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Shut down the flashlight and the alert service before clearing the running flag
        try {
            FlashlightActivity.getInstance().release();
            AlertManager.getInstance().showAlerts = false;
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        // Runs even when either shutdown call throws, because the catch above swallows every
        // Exception.
        com.dorsaria.common.Globals.isActive = false;
    }

}
