/*
 * Broadcast entry point for toolbar taps that need no activity, such as the flashlight button;
 * each intent goes to NotificationToolbar.handleAction with the application context.
 */
package com.dorsaria.toolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		NotificationToolbar.getInstance().handleAction(context.getApplicationContext(), intent);
	}
}
