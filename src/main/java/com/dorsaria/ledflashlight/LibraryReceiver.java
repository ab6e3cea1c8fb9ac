package com.dorsaria.ledflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.app.alerts.impl.AlertManager;
import com.tormerio.flash.FlashManager;

public class LibraryReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Shut down the flashlight and the alert service before clearing the running flag; the
        // panel's switch goes off with the torch, which the next turn-on opens again
        try {
            FlashlightActivity.getInstance().onFlashlightTurnedOff();
            FlashManager.getInstance().release();
            AlertManager.getInstance().showAlerts = false;
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        // Runs even when either shutdown call throws, because the catch above swallows every
        // Exception.
        com.dorsaria.common.Globals.isActive = false;
    }

}
