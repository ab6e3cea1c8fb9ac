/*
 * Tracks whether the activity was left through a back press, so SessionManager.onActivityStopped
 * can tell that apart from other exits.
 */
package com.tormerio.app.framework.activity;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.tormerio.app.framework.SessionManager;

/**
 * Base activity that locks portrait orientation and reports lifecycle events to SessionManager.
 */
public class HSAppCompatActivity extends AppCompatActivity {
    private AlertDialog alertDialog;
    /**
     * Set after onBackPressed and cleared in onStart and on each fresh back key-down; onStop reads
     * it.
     */
    private boolean backPressed = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SessionManager.onActivityCreated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        SessionManager.onActivityDestroyed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down, with repeat count 0, clears the flag, so it is true only
        // if onBackPressed ran after that key press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Instance state is intentionally not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        backPressed = false;
        SessionManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.onActivityStopped(this, backPressed);
    }
}
