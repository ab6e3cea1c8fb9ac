/*
 * Each overridden lifecycle callback calls the framework method first and then reports the runtime
 * subclass name with an event label to LifecycleTracker.instance. Creation and restart also keep
 * AppGlobals.context and AppGlobals.currentActivity pointing at the application context and the
 * newest activity, which other code reads later.
 */
package com.tormerio.session;

import android.app.Activity;
import android.os.Bundle;
import com.tormerio.util.AppGlobals;

/**
 * The HSActivity is the customized Activity that inherits from Android's OS activity
 * to capture the activity life cycle and sync the lifecycle events to {@link LifecycleTracker}.
 */
public class HSActivity extends Activity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is stored only the first time, so later creations keep the
		// existing value.
		if (AppGlobals.context == null) {
			AppGlobals.context = getApplicationContext();
		}
		AppGlobals.currentActivity = this;

        LifecycleTracker.instance.track(getClass().getName(), "create");
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();

        LifecycleTracker.instance.track(getClass().getName(), "destroy");
	}

    @Override
    protected void onPause() {
        super.onPause();

        LifecycleTracker.instance.track(getClass().getName(), "pause");
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // Unlike onCreate, a restart always reassigns both globals, so a returning activity
        // becomes the current one again.
        AppGlobals.context = getApplicationContext();
        AppGlobals.currentActivity = this;

        LifecycleTracker.instance.track(getClass().getName(), "restart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleTracker.instance.track(getClass().getName(), "resume");
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.instance.track(getClass().getName(), "start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.instance.track(getClass().getName(), "stop");
    }

}
