package com.tormerio.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerio.clean.core.BoostManager;
import com.tormerio.clean.utils.Logger;

public class BoostService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is delegated entirely to BoostManager; this service only hosts the binder it
        // returns.
        return BoostManager.getBinder();
    }
    @Override
    public void onCreate() {
        Logger.log("onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("MBService onStartCommand");
        // Keeps the platform default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
