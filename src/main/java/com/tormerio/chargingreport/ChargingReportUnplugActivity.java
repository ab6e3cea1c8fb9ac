/*
 * Shows the report after unplugging: the current battery level from ChargingManager, plus the
 * session's charging time and percent gained from the ChargingReport in the intent. Without a
 * report the activity finishes.
 */
package com.tormerio.chargingreport;

import android.os.Bundle;
import android.widget.TextView;

import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.utils.KeyguardUtils;

import java.text.NumberFormat;

public class ChargingReportUnplugActivity extends BaseChargingActivity {

    private TextView chargingTimeText;

    private TextView batteryChargedText;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_charging_report_unplug;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chargingTimeText = (TextView) findViewById(R.id.charging_report_charging_time_content);
        batteryChargedText = (TextView) findViewById(R.id.charging_report_battery_charged_content);

        ((TextView) findViewById(R.id.charging_report_unplug_battery)).setText(
                NumberFormat.getInstance().format(ChargingManager.getInstance().batteryLevel));
        // The report is read only after the battery level text is set, so that text is set even
        // when the activity then finishes. A missing intent or extra leaves the report null.
        ChargingReport chargingReport = null;
        if(getIntent() != null){
            chargingReport = getIntent().getParcelableExtra("EXTRA_KEY_CHARGING_REPORT");
        }

        if(chargingReport == null){
            finish();
        } else {
            chargingTimeText.setText(KeyguardUtils.formatDuration(chargingReport.getChargingDuration()));
            // A loss is clamped: going from 30 to 25 gives -5, shown as "0%".
            batteryChargedText.setText(new StringBuilder().append((chargingReport.getChargingPercentage() > 0 ?
                    chargingReport.getChargingPercentage() : 0)).append("%").toString());
        }
    }
}
