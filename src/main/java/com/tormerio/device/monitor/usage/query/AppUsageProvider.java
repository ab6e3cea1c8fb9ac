/*
 * Exposes app-usage monitoring through two channels. call() takes a command name and an optional
 * Bundle, and either starts or stops the usage and mobile-data monitors or returns a mobile-usage
 * total. query() maps a content URI to a cursor built by the matching cursor factory from the raw
 * selection string. The URI table is a static UriMatcher filled in onCreate, so paths are
 * recognised only after the provider is created. Insert, update and delete throw.
 */
package com.tormerio.device.monitor.usage.query;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.monitor.usage.data.AppMobileUsageCursorFactory;
import com.tormerio.device.monitor.usage.data.AppUsageCursorFactory;
import com.tormerio.device.monitor.usage.data.AppUsageStore;
import com.tormerio.device.monitor.usage.tracking.MobileUsageMonitor;
import com.tormerio.device.monitor.usage.tracking.UsageMonitor;

public class AppUsageProvider extends ContentProvider {

    // 定义ContentProvider访问的URI
    private static final int URI_APP_USAGE = 1;                     // 应用使用情况
    private static final int URI_APP_MOBILE_USAGE = 2;              // 应用移动流量使用
    /**
     * Registered in onCreate but has no case in query, so a query on this path falls to the
     * default branch and gets a null cursor.
     */
    private static final int URI_APP_MOBILE_USAGE_DETAIL = 3;       // 应用移动流量使用详情

    // URI匹配器
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Dispatches on the method name s. An unknown name returns an empty Bundle, and s must be
     * non-null because a switch on a null String throws NullPointerException.
     */
    @Override
    public Bundle call(String s, String s1, Bundle bundle) {
        Bundle bundleResult = new Bundle();
        switch (s) {
            case "START_APP_MONITOR":
                UsageMonitor om = UsageMonitor.InstanceHolder.getInstance();
                UsageMonitor.setMonitorEnabled(true);
                om.start();
                break;
            case "STOP_APP_MONITOR":
                om = UsageMonitor.InstanceHolder.getInstance();
                // compareAndSet makes the teardown run once. Only a call that sees monitoring true
                // flips it and stops the monitor, so a repeated STOP leaves the handler, scanner
                // and enabled flag as they are.
                if (om.monitoring.compareAndSet(true, false)){
                    if (om.handler != null) {
                        // A null token removes every pending callback and message on the monitor's
                        // handler, so nothing already scheduled runs after the stop.
                        om.handler.removeCallbacksAndMessages(null);
                    }
                    if (om.scanner != null) {
                        om.scanner.cancel();
                        om.scanner = null;
                    }
                    UsageMonitor.setMonitorEnabled(false);
                }
                break;
            case "START_MOBILE_MONITOR":
                MobileUsageMonitor.MobileUsageMonitorListener.getInstance().startMonitor();
                break;
            case "STOP_MOBILE_MONITOR":
                MobileUsageMonitor.MobileUsageMonitorListener.getInstance().stopMonitor();
                break;
            case "START_MOBILE_THRESHOLD":
                if (bundle != null) {
                    // Missing keys read as 0 from Bundle.getInt and getLong, so an absent
                    // startDateInMonth or thresholdBytes is passed on as 0; a null bundle skips
                    // the call.
                    int startDateInMonth = bundle.getInt("startDateInMonth");
                    long threshold = bundle.getLong("thresholdBytes");
                    MobileUsageMonitor.MobileUsageMonitorListener.getInstance().startThreshold(startDateInMonth, threshold);
                }
                break;
            case "STOP_MOBILE_THRESHOLD":
                MobileUsageMonitor.MobileUsageMonitorListener.getInstance().stopThreshold();
                break;
            case "START_MOBILE_STEAL_MONITOR":
                MobileUsageMonitor.MobileUsageMonitorListener.getInstance().setStealMonitorEnabled(true);
                break;
            case "STOP_MOBILE_STEAL_MONITOR":
                MobileUsageMonitor.MobileUsageMonitorListener.getInstance().setStealMonitorEnabled(false);
                break;
            case "GET_MOBILE_USAGE_TOTAL":
                if (bundle != null) {
                    long startTime = bundle.getLong("startTime");
                    long endTime = bundle.getLong("endTime");
                    long usageBytes = 0L;
                    try {
                        usageBytes = AppUsageStore.getInstance().getMobileUsageTotal(startTime, endTime);
                        // The total is stored under the method name itself. If the store throws,
                        // the Bundle stays empty instead of holding 0.
                        bundleResult.putLong(s, usageBytes);
                    } catch (Exception e) {
                        Log.e("AppUsageProvider", "getMobileUsageTotal failed", e);
                    }
                }
                break;
        }
        return bundleResult;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Each authority is the app package name, a dot, and this class's fully qualified name;
     * package p gives p.com.tormerio.device.monitor.usage.query.AppUsageProvider. The matcher is
     * static, so every created instance adds the same entries again.
     */
    @Override
    public boolean onCreate() {
        // 注册待访问的URI
        uriMatcher.addURI(HSApplication.getAppContext().getPackageName() + "." + this.getClass().getName(), "query_app_usage", URI_APP_USAGE);
        uriMatcher.addURI(HSApplication.getAppContext().getPackageName() + "." + this.getClass().getName(), "query_app_mobile_usage", URI_APP_MOBILE_USAGE);
        uriMatcher.addURI(HSApplication.getAppContext().getPackageName() + "." + this.getClass().getName(), "query_app_mobile_usage_detail", URI_APP_MOBILE_USAGE_DETAIL);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Only the selection string reaches the factories; projection, selectionArgs and sortOrder
        // play no part.
        switch (uriMatcher.match(uri)) {
            case URI_APP_USAGE:
                cursor = AppUsageCursorFactory.query(selection);
                break;
            case URI_APP_MOBILE_USAGE:
                cursor = AppMobileUsageCursorFactory.query(selection);
                break;
            default:
                cursor = null;
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
