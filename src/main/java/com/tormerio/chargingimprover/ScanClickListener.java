/*
 * Handles the main button. It either prepares the app list and starts a scan or, when the scan was
 * skipped, hands the current list to the result page; then it pauses the callback and finishes the
 * activity. Taps that start a scan or show a real result count as clicks and set the show flag.
 */
package com.tormerio.chargingimprover;

import android.view.View;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppInfo;

import java.util.Collections;
import java.util.Random;

final class ScanClickListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    ScanClickListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        if (!activity.scanSkipped) {
            // With no memory items yet, they are built from appInfos. Lists longer than 10 are
            // shuffled and cut to a random 3 to 9 entries, since nextInt(7) + 3 spans 3..9; for
            // example, 15 apps and a draw of 4 keep 7.
            if (activity.memoryItems.size() == 0) {
                if (activity.appInfos.size() > 10) {
                    Collections.shuffle(activity.appInfos);
                    activity.appInfos = activity.appInfos.subList(0, (new Random()).nextInt(7) + 3);
                }
                for (HSAppInfo appInfo : activity.appInfos) {
                    activity.memoryItems.add(new com.tormerio.device.clean.memory.HSAppMemory(appInfo.getPackageName()));
                }
            } else {
                // Existing items get the same trim, keeping a view of the shuffled list.
                if (activity.memoryItems.size() > 10) {
                    Collections.shuffle(activity.memoryItems);
                    activity.memoryItems = activity.memoryItems.subList(0, (new Random()).nextInt(7) + 3);
                }
            }

            ChargingImproverManager manager = ChargingImproverManager.getInstance();
            if (manager.callback != null) {
                manager.callback.startScan();
            }
            ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_BtnClicked", "from", activity.fromSource, "type", "scanning");
            ChargingImproverPrefs.incrementClickCount();
            ChargingImproverPrefs.setShowFlag(true);
        } else {
            if (activity.hasResult) {
                ChargingImproverManager.getInstance().showResult(true, activity.memoryItems);
                ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_BtnClicked", "from", activity.fromSource, "type", "withresult");
                ChargingImproverPrefs.incrementClickCount();
                ChargingImproverPrefs.setShowFlag(true);
            } else {
                ChargingImproverManager.getInstance().showResult(false, activity.memoryItems);
                ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_BtnClicked", "from", activity.fromSource, "type", "withoutresult");
            }
        }
        // Runs on every path, so the callback is paused before the activity closes.
        ChargingImproverManager manager = ChargingImproverManager.getInstance();
        if (manager.callback != null) {
            manager.callback.onPause();
        }
        activity.finish();
    }
}
