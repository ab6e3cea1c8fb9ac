/*
 * Builds the battery saver screen. onCreate scans running apps through MemoryCleaner, with system
 * and default apps filtered out. BatteryCleanUtils picks which package names to stop, and each one
 * is both stored in appsToClean and listed as a white text row. onCreate then posts a slide of the
 * current battery level. When slideEndListener is attached to an animator, it hands appsToClean to
 * MemoryCleaner; once the clean finishes, it records the clean time and switches the title to the
 * done text.
 */
package com.dorsaria.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.boost.BoostMonitor;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleaner;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver that the toolbar's battery button opens: the battery level slides into place,
 * then the background apps it lists are closed.
 */
public class BatteryCleanActivity extends Activity {
    TextView percentTextView;
    View targetView;
    private TextView titleView;
    private ViewGroup appListView;
    /**
     * Filled only in onCreate, in the same loop that adds the rows, so the clean stops exactly the
     * apps the user saw listed.
     */
    private final List<HSAppMemory> appsToClean = new ArrayList<>();

    /** Once the percentage is in place, the listed apps are closed. */
    final Animator.AnimatorListener slideEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            MemoryCleaner.getInstance().startClean(appsToClean, new MemoryCleaner.CleanListener() {
                @Override
                public void onCleanFinished(List<HSAppMemory> cleaned) {
                    // The time is saved only after the cleaner reports back, not when the clean
                    // starts.
                    BatteryCleanUtils.saveLastCleanTime(System.currentTimeMillis());
                    titleView.setText(R.string.battery_clean_done);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanelUtils.makeWindowShowOverLockscreen(this);
        setContentView(R.layout.activity_battery_clean);
        titleView = (TextView) findViewById(R.id.battery_clean_title);
        percentTextView = (TextView) findViewById(R.id.battery_percent_tv);
        targetView = findViewById(R.id.battery_percent_target);
        appListView = (ViewGroup) findViewById(R.id.battery_app_list);
        // The same filter as the boost: system and default apps are left running.
        MemoryCleaner.getInstance().setAppFilter(new HSAppFilter().exclude(HSAppFilter.EXCLUDE_SYSTEM_APPS | HSAppFilter.EXCLUDE_DEFAULT_APPS));
        List<HSAppUsageInfo> running = new ArrayList<>();
        // Scan results are rewrapped by package name because BatteryCleanUtils takes usage infos.
        for (HSAppMemory app : MemoryCleaner.getInstance().scanApps()) running.add(new HSAppUsageInfo(app.getPackageName()));
        for (String packageName : BatteryCleanUtils.getAppNamesToClean(running)) {
            appsToClean.add(new HSAppMemory(packageName));
            TextView row = new TextView(this);
            String label = PanelUtils.getAppLabel(packageName);
            // A missing or empty label falls back to the raw package name, so no row is blank.
            row.setText(label == null || label.isEmpty() ? packageName : label);
            row.setTextColor(0xFFFFFFFF);
            appListView.addView(row);
        }
        // Posting waits until onCreate has returned and the views are attached before the slide
        // starts.
        percentTextView.post(new TextSlideRunnable(this, BoostMonitor.getInstance().getBatteryLevel()));
    }
}
