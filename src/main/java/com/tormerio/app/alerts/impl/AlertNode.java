/*
 * Base for alert nodes: each keeps a configuration map with its "Alert" submap and a delay flag,
 * and subclasses decide whether to show. Showing either opens a dialog on the current top activity
 * or, on exit or with no foreground activity, starts AlertActivity carrying the alert name.
 * setData must run before the map-based helpers, since they read dataMap and return null or fall
 * back when it is unset.
 */
package com.tormerio.app.alerts.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.tormerio.app.alerts.HSAlertMgr;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.HSSessionMgr;
import com.tormerio.app.framework.activity.IDialogHolder;
import com.tormerio.commons.utils.HSMapUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
abstract class AlertNode implements HSAlertMgr.IAlertNode {
    boolean showOnExit = false;

    protected Map<String, ?> dataMap;

    protected Map<String, ?> alertMapToShow;
    String alertName;

    private boolean needDelay;

    AlertNode(String alertName) {
        this.alertName = alertName;
    }

    boolean isEmpty() {
        return dataMap == null || dataMap.isEmpty();
    }

    void setData(Map<String, ?> nodeMap) {
        this.dataMap = nodeMap;
        // alertMapToShow is re-derived from the "Alert" entry each time data is set, so it always
        // matches the current dataMap.
        alertMapToShow = HSMapUtils.getMap(dataMap, "Alert");
    }

    void setDelay(boolean needDelay) {
        this.needDelay = needDelay;
    }

    @Override
    public boolean needDelay() {
        return needDelay;
    }

    @Override
    public void onShowAlert() {

        Activity topActivity = HSSessionMgr.getTopActivity();
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK, hence the flag below.
        if (showOnExit || topActivity == null) {
            Intent intent = new Intent(HSApplication.getContext(), AlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("AlertName", alertName);
            HSApplication.getContext().startActivity(intent);
        } else {
            AlertBuilder alertBuilder = new AlertBuilder(topActivity, false);
            AlertDialog alertDialog = alertBuilder.createAlertDialog(alertName, 1, null);

            // createAlertDialog may return null, in which case nothing is shown.
            if (alertDialog != null) {
                ((IDialogHolder) topActivity).showDialog(alertDialog);
            }
        }
    }

    /**
     * The first "Regional" entry whose "Regions" list contains the device country wins, else
     * "Default"; with no "Conditions" map the result is null. Example: country "FR" and Regional
     * [{Regions:[DE]},{Regions:[FR,BE]}] returns the second entry.
     */
    Map<String, ?> getLocalizedConditionForAlertData() {
        // Uses the country code of the default locale (for example "US"), not the language.
        String currentLocaleIdentifier = Locale.getDefault().getCountry();

        Map<String, ?> alertData = dataMap;
        Map<String, ?> conditions = HSMapUtils.getMap(alertData, "Conditions");
        if (conditions == null) {
            return null;
        }

        List<?> localeArray = HSMapUtils.getList(conditions, "Regional");
        if (localeArray != null) {
            for (Object locale : localeArray) {
                if (locale instanceof Map) {
                    Map localeCondition = (Map<String, ?>) locale;
                    List<?> regions = HSMapUtils.getList(localeCondition, "Regions");
                    if (regions != null && regions.contains(currentLocaleIdentifier)) {
                        return localeCondition;
                    }
                }
            }
        }

        return HSMapUtils.getMap(conditions, "Default");
    }
}
