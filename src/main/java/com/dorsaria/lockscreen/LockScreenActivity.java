/*
 * Fills three text views from the clock and from ChargingManager's battery level. The time is
 * refreshed on resume and on each ACTION_TIME_TICK broadcast, which the system sends once a
 * minute; the receiver is registered in onCreate and unregistered in onDestroy so the pair stays
 * balanced. A finished swipe closes the activity with no exit animation.
 */
package com.dorsaria.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.bravoria.chargingad.view.SlidingFinishRelativeLayout;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.charging.ChargingManager;

import java.util.Date;

/**
 * The lock screen LockService opens on screen events: clock, date and battery level over the
 * keyguard, closed by a swipe.
 */
public class LockScreenActivity extends Activity {
    private TextView timeText;
    private TextView dateText;
    private TextView batteryText;

    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup that lets the activity show above the keyguard is applied before the layout
        // is inflated.
        PanelUtils.makeWindowShowOverLockscreen(this);
        setContentView(R.layout.lock_screen_activity);
        timeText = (TextView) findViewById(R.id.lock_screen_time);
        dateText = (TextView) findViewById(R.id.lock_screen_date);
        batteryText = (TextView) findViewById(R.id.lock_screen_battery);
        ((SlidingFinishRelativeLayout) findViewById(R.id.lock_screen_sliding_layout)).setSlidingFinishListener(
                new SlidingFinishRelativeLayout.OnSlidingFinishListener() {
                    @Override
                    public void onSlidingFinish() {
                        finish();
                        // Zero for both resources turns off the close animation, so the screen
                        // disappears at once.
                        overridePendingTransition(0, 0);
                    }
                });
        // ACTION_TIME_TICK can only be received by a receiver registered in code, not one declared
        // in the manifest.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticks come only once a minute, so refreshing here keeps the time current as soon as the
        // screen returns.
        updateTime();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    void updateTime() {
        Date now = new Date();
        // getTimeFormat follows the user's 12 or 24 hour setting.
        timeText.setText(DateFormat.getTimeFormat(this).format(now));
        // The pattern gives a short weekday name, short month name and day of month with no
        // leading zero, using the device locale's names.
        dateText.setText(DateFormat.format("EEE, MMM d", now));
        // Shows the level ChargingManager currently holds; a level of 87 appears as 87%.
        batteryText.setText(ChargingManager.getInstance().batteryLevel + "%");
    }
}
