/*
 * Handles data messages from the messaging service by logging them. When a message carries a
 * GCMType extra, it opens HSPushActivitySub with the whole bundle.
 */
package com.tormerio.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormerio.c2dm.push.GCMBaseIntentService;
import com.tormerio.debug.DebugLog;

public class HSPushAlert extends GCMBaseIntentService{

	public HSPushAlert(String senderId) {
		super(senderId);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		Bundle extras = message.getExtras();
		DebugLog.log("ihsgcm", "receive push data is " + extras);
		if(extras != null){
			String aps = message.getStringExtra("aps");
			if(aps != null){
				DebugLog.log("ihsgcm", "receive push data(aps) is " + aps);
			}
			String type = extras.getString("GCMType");
			if(type != null){
				Intent intent = new Intent();
				intent.setClassName(context, "com.tormerio.apps.framework.sub.HSPushActivitySub");
				// The full extras bundle travels under the key "iHSPushTag".
				intent.putExtra("iHSPushTag", extras);
				// The context here belongs to a service, not an Activity, so starting an activity
				// from it needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		
	}

	@Override
	public void onError(Context context, String errorId) {
		DebugLog.log("iHSGCMPart", "onError string is " + errorId);
		
	}

}
