/*
 * Trampoline activity for toolbar taps: it turns off AlertManager alerts, lets its window show
 * over the lockscreen, passes its launch intent to NotificationToolbar.handleAction, then finishes
 * at once.
 */
package com.dorsaria.toolbar;

import android.app.Activity;
import android.os.Bundle;

import com.tormerio.app.alerts.impl.AlertManager;
import com.dorsaria.charging.PanelUtils;

public class NotificationActivity extends Activity {

	private static final String TAG = NotificationActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertManager.getInstance().showAlerts = false;
		PanelUtils.makeWindowShowOverLockscreen(this);
		NotificationToolbar.getInstance().handleAction(this, getIntent());
		finish();
	}
}
