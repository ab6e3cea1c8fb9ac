/*
 * Fullscreen activity with no title that closes itself almost as soon as it appears. On each
 * resume it stores the current wall-clock time in the prefs_default_main preferences, logs an
 * ActiveUser_Page_Show event and posts a finish to the main thread. A touch also finishes it, and
 * onPause measures how long it stayed resumed.
 */
package com.dorsaria;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tormerio.app.framework.activity.HSActivity;
import com.selvivo.util.PrefsHelper;
import com.dorsaria.charging.EventLogger;

public class Panel2Activity extends HSActivity {

    private long resumeTime;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable finishTask = new Runnable() {
        @Override
        public final void run() {
            Panel2Activity.this.finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        final long afterTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so changes to the wall clock do not distort the duration.
        final long duration = afterTime - resumeTime;
        new StringBuilder("duration(ms) = ").append(duration);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsHelper.getPrefs("prefs_default_main").putLong("prefs_time", current());
        EventLogger.logEvent("ActiveUser_Page_Show");
        // Posting instead of calling finish directly lets onResume return first; the task runs on
        // a later turn of the main loop.
        this.handler.post(this.finishTask);
        this.resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    private long current() {
        return System.currentTimeMillis();
    }
}
