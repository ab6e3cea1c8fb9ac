/*
 * Runs the CPU cooler scan screen, or skips straight to the result when the intent lacks
 * EXTRA_KEY_NEED_SCAN. During a scan the scanning flag gates everything. pulseRunnable reschedules
 * itself every 300 ms only while the flag is true, and the sweep's end callback opens the result
 * only while it is true. openResult, a back press and onDestroy all clear it. The scan-canceled
 * preference is reset at the start and set when back cancels a running sweep.
 */
package com.dorsaria.cpucooler;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorsaria.charging.PanelUtils;
import com.dorsaria.cpucooler.settings.ScanPreferences;
import com.dorsaria.cpucooler.view.CircleView;
import com.dorsaria.cpucooler.view.CpuScanTwinkleView;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.resultpage.ResultAdManager;
import com.dorsaria.resultpage.ResultPageActivity;
import com.selvivo.util.PrefsHelper;

import java.util.Random;

/**
 * The CPU cooler's scan: the circle sweeps for a few seconds while the chip twinkles and effect
 * views pulse around it, then the circle expands and the CPU result page opens.
 */
public class CpuCoolDownActivity extends Activity {
    public static final String EXTRA_KEY_NEED_SCAN = "EXTRA_KEY_NEED_SCAN";

    View[] effectViews;
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private CircleView circleView;
    private CpuScanTwinkleView twinkleView;
    private ValueAnimator sweepAnimator;
    private boolean scanning;

    /** Drifts a pulsing effect view up or down as it fades in and out. */
    static final class EffectDriftListener implements ValueAnimator.AnimatorUpdateListener {
        private final CpuCoolDownActivity host;
        private final int index;
        private final int direction;

        EffectDriftListener(CpuCoolDownActivity host, int index, int direction) {
            this.host = host;
            this.index = index;
            this.direction = direction;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Drift is proportional to progress: direction -1 at fraction 0.5 lifts the view by 12
            // dp.
            host.effectViews[index].setTranslationY(direction * animation.getAnimatedFraction() * PanelUtils.dpToPx(24f));
        }
    }

    private final Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scanning) return;
            // A random one of the four effect views pulses on each tick, run inline on the
            // handler's thread.
            new ViewPulseRunnable(CpuCoolDownActivity.this, random.nextInt(effectViews.length)).run();
            handler.postDelayed(this, 300L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanelUtils.makeWindowShowOverLockscreen(this);
        ResultAdManager.loadAds();
        // Ads start loading before the branch, so they are loading either way; the no-scan path
        // returns before any view is set.
        if (!getIntent().getBooleanExtra(EXTRA_KEY_NEED_SCAN, false)) {
            openResult(false);
            return;
        }
        setContentView(R.layout.activity_cpu_cool_down);
        circleView = (CircleView) findViewById(R.id.cpu_scan_circle);
        twinkleView = (CpuScanTwinkleView) findViewById(R.id.cpu_scan_twinkle);
        effectViews = new View[] {findViewById(R.id.cpu_scan_effect_1), findViewById(R.id.cpu_scan_effect_2),
                findViewById(R.id.cpu_scan_effect_3), findViewById(R.id.cpu_scan_effect_4)};
        ScanPreferences.setScanCanceled(false);
        // Set before posting pulseRunnable, whose first run would otherwise return at once.
        scanning = true;
        twinkleView.startTwinkle();
        handler.post(pulseRunnable);
        // randomScanDuration is in seconds, scaled to milliseconds here.
        sweepAnimator = circleView.startSweep(CpuTemperatureManager.randomScanDuration() * 1000L, new Runnable() {
            @Override
            public void run() {
                // If the end callback also fires after a cancel, this check keeps a back-pressed
                // scan from expanding the circle and opening the result.
                if (!scanning) return;
                circleView.startExpand();
                openResult(true);
            }
        });
    }

    /** Opens the CPU result page; it shows the temperature only after a finished scan. */
    private void openResult(boolean scanned) {
        scanning = false;
        PrefsHelper.get("CLEAN_PREFS").putBoolean("PREF_KEY_RESULT_SHOULD_DISPLAY_TEMPERATURE", scanned);
        ResultPageActivity.start(this, 0L, ResultPageActivity.SOURCE_CPU_COOLER);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (scanning) {
            scanning = false;
            ScanPreferences.setScanCanceled(true);
            // sweepAnimator is set whenever scanning is true, since only the scan path of onCreate
            // sets the flag.
            sweepAnimator.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        scanning = false;
        // Drops a pending pulse so pulseRunnable can't run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Null on the no-scan path, which never inflated the layout.
        if (twinkleView != null) twinkleView.stopTwinkle();
        super.onDestroy();
    }
}
