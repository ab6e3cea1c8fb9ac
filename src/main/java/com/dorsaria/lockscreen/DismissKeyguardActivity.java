/*
 * A short-lived, untitled full-screen activity whose window asks the system to dismiss the
 * keyguard and then finishes itself. launchIfAllowed starts it only while the device reports as
 * locked. When the first frame is about to draw, a one-shot listener schedules finish. The delay
 * is one second if the device still reports locked, or none otherwise.
 */
package com.dorsaria.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.dorsaria.util.DisplayUtils;

public class DismissKeyguardActivity extends Activity {
    private Handler handler = new Handler();
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public static void launchIfAllowed(Context context) {
        if (DisplayUtils.isDeviceLocked(context, false)) {
            Intent intent = new Intent(context, DismissKeyguardActivity.class);
            // NEW_TASK is required when the given context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so finish is scheduled only once even though
                // pre-draw fires on every frame.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                handler.postDelayed(finishRunnable, DisplayUtils.isDeviceLocked(DismissKeyguardActivity.this, false) ? 1000 : 0);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
}
