package com.tormerio.c2dm.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.debug.DebugLog;

/**
 * Receives GCM broadcasts and hands them to the C2DMReceiver service,
 * which processes them in a worker thread.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		DebugLog.log("iHSGCMBroadcastReceiver", "onReceive: " + intent.getAction());
		GCMBaseIntentService.sendToReceiver(context, intent, "com.tormerio.apps.framework.sub.C2DMReceiver");
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	}
}
