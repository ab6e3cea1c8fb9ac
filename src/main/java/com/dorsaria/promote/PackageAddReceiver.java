/*
 * Reacts to package-install broadcasts by comparing the installed package with the target held by
 * the PromoteManager singleton; on a match it marks that target installed, logs a download event
 * and starts a service inside the new package. Any other broadcast action makes the manager reload
 * its config instead.
 */
package com.dorsaria.promote;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorsaria.charging.EventLogger;

public class PackageAddReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction())){
            Uri uri = intent.getData();
            // Package broadcasts carry a "package:<name>" data URI, so the scheme-specific part is
            // the bare package name.
            String packageName = uri.getSchemeSpecificPart();

            PromoteManager manager = PromoteManager.getInstance();
            PromoteTarget promoteApp = manager.currentTarget;
            // With no current target nothing is tracked, so the install is ignored.
            if(promoteApp == null)
                return;

            String trackingPackage = promoteApp.packageName;
            // Installs of any package other than the one held in promoteApp.packageName are ignored.
            if(TextUtils.equals(trackingPackage, packageName)){
                promoteApp.setStatus(PromoteTarget.STATUS_INSTALLED);
                new StringBuilder().append("onAppInstall : ").append(promoteApp.name);
                EventLogger.logEvent("Promote_" + promoteApp.name + "_App_Downloaded", PromoteUtils.buildEventParams(promoteApp));

                // Start the lock service of the freshly installed promoted app
                try {
                    Intent serviceIntent = new Intent();
                    // An explicit component is needed to address a service class that lives in
                    // another package.
                    serviceIntent.setComponent(new ComponentName(trackingPackage, "com.fasttrack.lockscreen.LockService"));
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    EventLogger.logException(e);
                }
            }
        }else {
            // Reached for every action other than the two install actions.
            PromoteManager.getInstance().loadConfig();
        }
    }
}
