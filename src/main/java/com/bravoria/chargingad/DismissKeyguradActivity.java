/*
 * Briefly shows an untitled fullscreen activity with FLAG_DISMISS_KEYGUARD so the system dismisses
 * the keyguard, then finishes itself. launchIfLocked starts it only when the keyguard is in
 * restricted input mode and ChargingAdUtils.canDismissKeyguard allows it. The finish is scheduled
 * from the first pre-draw callback: 1000 ms later when dismissing is allowed, otherwise at once.
 */
package com.bravoria.chargingad;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.bravoria.chargingad.utils.ChargingAdUtils;

public class DismissKeyguradActivity extends Activity {

    public static void launchIfLocked(Context ctx) {
        KeyguardManager keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode() && ChargingAdUtils.canDismissKeyguard(ctx, false)) {
            Intent intent = new Intent(ctx, DismissKeyguradActivity.class);
            // NEW_TASK is required because ctx may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Finish once the first frame is about to be drawn
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself so only the first frame schedules a finish; without this, every
                // redraw would post another one.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                // Waits 1000 ms when the keyguard can be dismissed, giving the flag time to act;
                // otherwise it finishes immediately.
                handler.postDelayed(dismissTask, ChargingAdUtils.canDismissKeyguard(DismissKeyguradActivity.this, false) ? 1000 : 0);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Kept as a field because the listener has to refer to itself to unregister, which a local
     * variable's own initializer cannot do.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
}
