/*
 * Shows the detailed charging report. It reads a ChargingReport from the launching intent and
 * classifies the session as overcharged or not, which picks the text colour and the remaining-time
 * message. It also highlights the current charging stage (below 80, 80 to 99, full) with a pulsing
 * icon. Battery level and remaining time come from ChargingManager's current state, not from the
 * report. Entry animations fill the battery view and then start the bubble view; onDestroy cancels
 * the pulse and stops the bubbles.
 */
package com.tormerio.chargingreport;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.utils.KeyguardUtils;
import com.tormerio.chargingreport.views.BatteryAnimationView;
import com.tormerio.chargingreport.views.BubbleAnimationView;
import com.tormerio.commons.config.ConfigManager;

public class ChargingReportActivity extends BaseChargingActivity {

    /**
     * The single pulsing stage-icon animation. It repeats forever, so it is cancelled before being
     * replaced and when the activity is destroyed.
     */
    private ObjectAnimator chargingAnimator;

    private BubbleAnimationView bubbleView;

    private BatteryAnimationView batteryView;

    private void stopChargingAnimator() {
        if (chargingAnimator != null) {
            chargingAnimator.cancel();
        }
    }

    @Override
    protected final void startEntryAnimations() {
        super.startEntryAnimations();
        // getWidth and getHeight return 0 until layout, so this depends on being called after the
        // view has been laid out.
        batteryView.viewWidth = batteryView.getWidth();
        batteryView.viewHeight = batteryView.getHeight();
        // Animates the drawn level from empty to the target over one second, redrawing the view on
        // every frame.
        ValueAnimator batteryAnimator = ValueAnimator.ofFloat(0f, batteryView.targetLevel);
        batteryAnimator.setDuration(1000L);
        batteryAnimator.setInterpolator(new DecelerateInterpolator());
        batteryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                batteryView.currentLevel = (float) valueAnimator.getAnimatedValue();
                batteryView.invalidate();
            }
        });
        batteryAnimator.start();
        // Bubbles start 500 ms after the battery fill begins, on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                bubbleView.startAnimation();
            }
        }, 500);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_charging_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing report ends the activity before any view is looked up, which leaves
        // batteryView and bubbleView null; onDestroy allows for that.
        ChargingReport chargingReport = getIntent().getParcelableExtra("EXTRA_KEY_CHARGING_REPORT");
        if(chargingReport == null){
            finish();
            return;
        }

        TextView remainBatteryText = (TextView) findViewById(R.id.tv_remain_battery);
        TextView remainBatteryUnitText = (TextView) findViewById(R.id.tv_remain_battery_unit);
        remainBatteryText.setText(String.valueOf(ChargingManager.getInstance().batteryLevel));

        int remainMinutes = ChargingManager.getInstance().getRemainingChargeMinutes();
        // A negative estimate is shown as 0 minutes. Minutes times 60,000 gives milliseconds for
        // formatting.
        if (remainMinutes < 0) {
            remainMinutes = 0;
        }

        TextView remainTimeText = (TextView) findViewById(R.id.tv_remain_time);

        boolean isOvercharged = false;
        // Config values are in seconds and are turned into milliseconds. The defaults give 90,000
        // ms for overcharge and 180,000 ms per percent for slow charging.
        long statusOverChargeThresholdSecond = ConfigManager.getInt(90,
                new String[]{"Application", "ChargingReport",
                        "StatusOverChargeThresholdSecond"}) * 1000L;
        long statusSlowThresholdSecondPerPercent = ConfigManager.getInt(180,
                new String[]{"Application", "ChargingReport",
                        "StatusSlowThresholdSecondPerPercent"}) * 1000L;
        // The result is 1 when overcharging lasted longer than the threshold. Otherwise it is 0
        // when the session ended below 100 and the charge time is longer than the slow threshold
        // times the percent gained; the charge time runs up to the overcharge start if there was
        // one. Any other case gives -1. Example with defaults: 20 to 50 gains 30 percent, so the
        // limit is 5,400,000 ms, and 100 minutes of charging gives 0. An overcharge of 100,000 ms
        // gives 1.
        switch (chargingReport.getOverChargingDuration() > statusOverChargeThresholdSecond ? 1 :
                (chargingReport.endPercent != 100 && (chargingReport.overChargeStartTime == 0 ? chargingReport.getChargingDuration() :
                        chargingReport.overChargeStartTime - chargingReport.startTime) >
                        statusSlowThresholdSecondPerPercent * chargingReport.getChargingPercentage()) ? 0 : -1) {

            // 0 and -1 are handled the same way: green text, plus a time-left message unless the
            // current level is already 100.
            case 0:
            case -1:
                if (ChargingManager.getInstance().batteryLevel < 100) {
                    remainTimeText.setText(getString(R.string.acb_charging_report_fully_charge_left,
                            KeyguardUtils.formatDuration(remainMinutes * 60000L)));
                } else {
                    remainTimeText.setText(getString(R.string.acb_charging_report_fully_charged));
                }

                remainBatteryText.setTextColor(getResources().getColor(R.color.charging_report_battery_green));
                remainBatteryUnitText.setTextColor(getResources().getColor(R.color.charging_report_battery_green));
                break;
            // An overcharged session always shows the fully charged text in red and marks the
            // battery view as overcharged.
            case 1:
                isOvercharged = true;
                remainTimeText.setText(getString(R.string.acb_charging_report_fully_charged));
                remainBatteryText.setTextColor(getResources().getColor(R.color.charging_report_battery_red));
                remainBatteryUnitText.setTextColor(getResources().getColor(R.color.charging_report_battery_red));
                break;
        }

        findViewById(R.id.icon_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                KeyguardUtils.showToast(R.string.acb_charging_report_toast_speed);
            }
        });
        findViewById(R.id.icon_continuous).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                KeyguardUtils.showToast(R.string.acb_charging_report_toast_continuous);
            }
        });
        findViewById(R.id.icon_trickle).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                KeyguardUtils.showToast(R.string.acb_charging_report_toast_trickle);
            }
        });

        // The stage comes from the current level. Below 80 pulses the speed icon and greys the
        // left line and the continuous background. 80 to 99 pulses the continuous icon. 100 or
        // more activates the right line and the trickle background and pulses the trickle icon.
        if (ChargingManager.getInstance().batteryLevel < 80) {
            findViewById(R.id.charging_report_line_left).setBackgroundColor(getResources()
                    .getColor(R.color.charging_report_status_inactive));
            findViewById(R.id.charging_report_status_bg_continuous)
                    .setBackgroundResource(R.drawable.charging_report_status_bg_inactive);
            stopChargingAnimator();
            // Alpha goes from 0.8 to 0.3 and back every 1.2 s, without end.
            chargingAnimator = ObjectAnimator.ofFloat(findViewById(R.id.charging_report_status_icon_speed),
                    View.ALPHA, 0.8F, 0.3F, 0.8F);
            chargingAnimator.setDuration(1200L);
            chargingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            chargingAnimator.start();
        } else if (ChargingManager.getInstance().batteryLevel < 100) {
            stopChargingAnimator();
            chargingAnimator = ObjectAnimator.ofFloat(findViewById(R.id.charging_report_status_icon_continuous),
                    View.ALPHA, 0.8F, 0.3F, 0.8F);
            chargingAnimator.setDuration(1200L);
            chargingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            chargingAnimator.start();
        } else {
            findViewById(R.id.charging_report_line_right).setBackgroundColor(getResources()
                    .getColor(R.color.charging_report_status_active));
            findViewById(R.id.charging_report_status_bg_trickle)
                    .setBackgroundResource(R.drawable.charging_report_status_bg_active);
            stopChargingAnimator();
            chargingAnimator = ObjectAnimator.ofFloat(findViewById(R.id.charging_report_status_icon_trickle),
                    View.ALPHA, 0.8F, 0.3F, 0.8F);
            chargingAnimator.setDuration(1200L);
            chargingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            chargingAnimator.start();
        }

        batteryView = (BatteryAnimationView) findViewById(R.id.battery_animation_view);
        // Must come after the switch, which sets isOvercharged.
        batteryView.setIsOvercharged(isOvercharged);

        bubbleView = (BubbleAnimationView) findViewById(R.id.bubble_animation_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopChargingAnimator();
        // Null when onCreate returned early because no report was passed.
        if (bubbleView != null) {
            bubbleView.stopped = true;
        }
    }
}
