/*
 * Shows the report while the phone is still plugged in: a fixed good status and the estimated time
 * left to full charge from ChargingManager. The layout and the scene name are supplied to the
 * parent class through overrides.
 */
package com.tormerio.chargingreport;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.utils.KeyguardUtils;

public class ChargingReportPlugActivity extends BaseChargingActivity {

    private ImageView statusIcon;

    private TextView statusText;

    private TextView overchargedOrRemainingText;

    private TextView overchargedTimeText;

    @Override
    protected final String getSceneName() {
        // A fixed scene name reported to the parent class for this screen.
        return "OnCharge";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_charging_report_plug;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusIcon = (ImageView) findViewById(R.id.charging_report_status_icon);
        statusText = (TextView) findViewById(R.id.charging_report_status_text);
        overchargedOrRemainingText = (TextView) findViewById(R.id.charging_report_overcharged_or_remaining);
        overchargedTimeText = (TextView) findViewById(R.id.charging_report_time_overcharged_content);

        int remainMinutes = ChargingManager.getInstance().getRemainingChargeMinutes();
        // A negative estimate is shown as 0. Minutes times 60,000 gives milliseconds, so 45
        // minutes is 2,700,000 ms.
        if (remainMinutes < 0) {
            remainMinutes = 0;
        }

        statusText.setText(R.string.acb_charging_report_status_good);
        overchargedTimeText.setText(KeyguardUtils.formatDuration(remainMinutes * 60000L));
        // Line breaks in the label become spaces so it reads as one line.
        String labelString = getString(R.string.acb_charging_report_remain_charging).replace("\n", " ");
        overchargedOrRemainingText.setText(labelString);
    }
}
