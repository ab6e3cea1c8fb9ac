/*
 * Alert named "FirstLaunchAlert" that qualifies only in the first session since installation,
 * logging an analytics event with the current segment name before the base class displays it.
 */
package com.tormerio.app.alerts.impl;

import com.tormerio.app.analytics.HSAnalytics;
import com.tormerio.app.utils.HSVersionControlUtils;

class FirstLaunchAlertNode extends AlertNode {

    FirstLaunchAlertNode() {
        super("FirstLaunchAlert");
    }

    @Override
    public boolean shouldShowAlert() {
        return HSVersionControlUtils.isFirstSessionSinceInstallation();
    }

    @Override
    public void onShowAlert() {
        HSAnalytics.logEvent("HSFirstLaunchAlert_Showed", "AlertSegmentName", AlertMgr.getInstance().getSegmentName());
        super.onShowAlert();
    }
}
