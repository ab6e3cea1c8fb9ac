/*
 * Registers a session observer and then finishes as soon as it resumes, so it never stays on
 * screen. Any work the base class does must happen in onCreate or super.onResume.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;

import com.tormerio.session.HSPushActivity;
import com.tormerio.session.SessionManager;

public class HSPushActivitySub extends HSPushActivity{	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionManager.getInstance().addObserver(SessionObserverFactory.getObserver());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
