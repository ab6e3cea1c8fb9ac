/*
 * GCMBroadcastReceiver starts this service by class name, so this is the concrete handler for push
 * intents.
 */
package com.tormerio.apps.framework.sub;

import android.content.Context;
import android.content.Intent;

import com.tormerio.alerts.HSPushAlert;
import com.tormerio.debug.DebugLog;

public class C2DMReceiver extends HSPushAlert {
	/**
	 * Android creates a service through its no-argument constructor, so this one must exist.
	 */
	public C2DMReceiver()
	{
		super("");
	}
	public C2DMReceiver(String appId) {
		super(appId);
	}
	
	@Override
	protected final void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		DebugLog.log("ihsgcm", "receive message from apptemplate");
	}
	
	@Override
	public final void onError(Context context, String errorId) {
		super.onError(context, errorId);
	}
}
