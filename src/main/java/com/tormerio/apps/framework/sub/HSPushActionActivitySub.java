/*
 * Shows an alert for a push action once the base class reports the intent as handled. The chosen
 * action runs, and then the activity closes.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;

import com.tormerio.debug.DebugLog;
import com.tormerio.session.AlertListener;
import com.tormerio.session.AlertPresenter;
import com.tormerio.session.HSPushActionActivity;
import com.tormerio.session.SessionManager;

public class HSPushActionActivitySub extends HSPushActionActivity implements AlertListener{
	protected AlertPresenter alertPresenter;
	
	@Override
	protected final void onActionDone() {
		finish();
		super.onActionDone();
	}

	@Override
	public final void onAlertAction(int action) {
		performAction(action);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionManager.getInstance().addObserver(SessionObserverFactory.getObserver());	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the push bundle from the launch intent, keyed by the package name followed by
		// "iHSPushTag".
		getIntent().removeExtra(this.getPackageName()+"iHSPushTag");
	}
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.log("ihssession", "HSPushActionActivitySub onresume entranced ");
		if(isHandled()){
			DebugLog.log("ihssession", "prepare to show alert");
			alertPresenter = new AlertPresenter();
			// The presenter receives this activity both as its host and as the AlertListener, so
			// the user's choice comes back through onAlertAction.
			alertPresenter.show(this, extras, this);
		}
	}
}
