/*
 * Serves as a bound Android service whose onBind hands every client the binder from
 * BoostManager.getBinder(); creation and start requests are only logged and then left to the
 * Service defaults.
 */
package com.tormerio.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorsaria.boost.BoostManager;
import com.tormerio.commons.utils.HSLog;

public class BoostService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return BoostManager.getBinder();
    }
    @Override
    public void onCreate() {
        HSLog.d("onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HSLog.d("MBService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
