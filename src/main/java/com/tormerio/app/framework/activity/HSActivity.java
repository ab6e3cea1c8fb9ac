package com.tormerio.app.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tormerio.app.framework.SessionManager;

/** Base activity that reports lifecycle events to SessionManager, like HSAppCompatActivity. */
public class HSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.onActivityCreated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.onActivityDestroyed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.onActivityStopped(this, false);
    }
}
