package com.tormerio.chargingreport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.vallara.ads.expressad.ExpressAdContainer;

/**
 * Base of the report screens: shows getLayoutId() with the report's express ad below it, starts
 * the entry animations after the first layout, and closes by the close button or Back.
 */
public abstract class BaseChargingActivity extends BaseActivity {
    private ExpressAdContainer expressAdView;

    protected abstract int getLayoutId();

    protected String getSceneName() {
        return sceneName;
    }

    protected void startEntryAnimations() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The placement is the one the report's config names.
        expressAdView = new ExpressAdContainer(this, ChargingReportManager.InstanceHolder.getInstance().config.name, "");
        ((ViewGroup) findViewById(R.id.charging_report_ad_container)).addView(expressAdView, -1, -1);
        findViewById(R.id.charging_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(ReportExitSource.CLOSE_BTN);
            }
        });
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startEntryAnimations();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        expressAdView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close(ReportExitSource.BACK);
    }

    final void close(ReportExitSource source) {
        ChargingReportManager.InstanceHolder.getInstance().logEvent("ChargeReport_Closed", true,
                "Scene", String.valueOf(getSceneName()), "Way", source.name());
        finish();
    }
}
