/*
 * Keeps the promotion targets and chooses which one to show. loadConfig reads remote config,
 * builds a target per name and keeps the eligible ones. It prefers the configured first app if
 * that app has never been shown and otherwise calls chooseNextTarget, and it returns early while a
 * promotion is on screen. isEligible rejects disabled, packageless, installed and used-up targets,
 * and stores a pending one as pendingTarget. chooseNextTarget sorts by show count and picks a
 * target, and the activity reads the result from currentTarget.
 */
package com.dorsaria.promote;

import android.text.TextUtils;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.HSMapUtils;
import com.dorsaria.charging.ConfigUtils;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class PromoteManager {
    /**
     * Created when the class loads; the fields below are shared state that the promotion activity
     * reads and writes.
     */
    private static PromoteManager INSTANCE = new PromoteManager();
    public List<PromoteTarget> targets = new ArrayList<>();
    public String firstAppName;
    public int showInterval;
    PromoteTarget pendingTarget;
    public PromoteTarget currentTarget;
    public boolean promoteShowing;

    private PromoteManager() {}

    public static PromoteManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks run in order and stop at the first failure. pendingTarget is recorded before the
     * show-count check, so a pending target that has reached its limit is still remembered.
     */
    public final boolean isEligible(final PromoteTarget target) {
        if (!target.enabled) {
            String reason = target.name + " config is disable";
            return false;
        }
        if (TextUtils.isEmpty(target.packageName)) {
            return false;
        }

        // if status installed, ignore
        if (target.getStatus() == PromoteTarget.STATUS_INSTALLED) { // has installed
            String reason = target.name + " has been installed";
            return false;
        }

        int status = target.getStatus();
        if (status == PromoteTarget.STATUS_PENDING) {
            pendingTarget = target;
        }

        // With maxShowTime 1, the config default, a target qualifies only while its stored count
        // is 0.
        boolean validForShow = target.getShowCount() < target.maxShowTime;
        if (!validForShow) {
            String reason = target.name + " show count is valid : " + target.getShowCount();
            return false;
        }
        return true;
    }

    public final void loadConfig() {
        // Skipping the reload while a promotion is showing keeps currentTarget stable for the open
        // activity.
        if (promoteShowing) {
            return;
        }
        firstAppName = ConfigManager.getString("ColorPhone",
                new String[]{"Application", "Promote", "PromoteWhichAppFirst"});
        // Defaults apply when a key is absent: ColorPhone goes first and the interval is 6.
        showInterval = ConfigManager.getInt(6, new String[]{"Application", "Promote", "ShowInterval"});

        // Only ColorPhone is configured, so targets ends up with zero or one entry.
        PromoteTarget[] configs = new PromoteTarget[]{
            loadPromoteConfig("ColorPhone")
        };

        // Rebuilt on each call with new target objects, so their cached status and count are read
        // from prefs again.
        targets.clear();
        int len = configs.length;
        for (int i = 0; i < len; i++) {
            PromoteTarget target = configs[i];
            if (isEligible(target)) {
                targets.add(target);
            }
        }
        String firstAppName = this.firstAppName;

        PromoteTarget firstTarget = null;

        for (PromoteTarget target : targets) {
            if (TextUtils.equals(target.name, firstAppName)) {
                firstTarget = target;
                break;
            }
        }

        currentTarget = firstTarget;
        // The first app is kept only if its show count is 0. ColorPhone with a count of 1 goes
        // through chooseNextTarget, which with one target picks it anyway.
        if ((currentTarget == null || currentTarget.getShowCount() != 0) && !promoteShowing) {
            chooseNextTarget();
        }

        String reason = "FirstApp = " + firstAppName
                + ",showInterval = " + showInterval
                + ",target count = " + targets.size();
    }

    private PromoteTarget loadPromoteConfig(String name) {
        PromoteTarget target = new PromoteTarget();
        target.name = name;

        String[] configKey = {"Application", "Promote", name};
        try {
            Map map = ConfigManager.getMap(configKey);
            target.enabled = ConfigUtils.isWithinDateWindow(HSMapUtils.getMap(map, "Enable"));
            // MaxShowTime defaults to 1 when absent.
            target.maxShowTime = HSMapUtils.optInteger(map, 1, new String[]{"MaxShowTime"});
            target.title = PanelUtils.getConfigString(map, "Title");
            target.detail = PanelUtils.getConfigString(map, "Detail");
            target.buttonText = PanelUtils.getConfigString(map, "ButtonText");
            // The package defaults to an empty string, which isEligible rejects.
            target.packageName = HSMapUtils.optString(map, "", new String[]{"PromoteAppPackageName"});
            target.conflictList = (List<String>) HSMapUtils.getList(map, "PromoteAppConflictList");
        }
        catch (Exception e) {
            // Any config error leaves the target disabled, so isEligible drops it.
            target.enabled = false;
            EventLogger.logException(e);
        }
        return target;
    }

    public final void chooseNextTarget() {
        // With no targets, currentTarget keeps its old value, which may be null.
        if (targets.isEmpty()) {
            return;
        }
        if (targets.size() == 1) {
            currentTarget = targets.get(0);
            return;
        }
        // Higher show counts sort first (target2 minus target1); on a tie, the first app compares
        // lower and so moves to the front.
        Collections.sort(targets, new Comparator() {
            @Override
            public int compare(final Object o1, final Object o2) {
                PromoteTarget target1 = (PromoteTarget) o1;
                PromoteTarget target2 = (PromoteTarget) o2;
                int compare = target2.getShowCount() - target1.getShowCount();
                if (compare == 0) {
                    boolean firstTarget = TextUtils.equals(target1.name, firstAppName);
                    // on equal show counts, firstApp is put in front
                    compare = firstTarget ? -1: 1;
                }
                return compare;
            }
        });

        // first target whose show count is below the one before it, else the first one
        int resultIndex = 0;
        // For example, sorted counts 3, 3, 1, 0 give index 2, the first drop; counts 2, 2 have no
        // drop and give index 0.
        PromoteTarget lastTarget = targets.get(0);
        int size = targets.size();
        for (int i = 1; i < size; i++) {
            PromoteTarget target = targets.get(i);
            if (target.getShowCount() < lastTarget.getShowCount()) {
                resultIndex = i;
                break;
            }
            lastTarget = target;
        }
        String befName = "NULL";
        if (currentTarget != null) {
            befName = currentTarget.name;
        }

        // Replaces any earlier choice, including the first app set by loadConfig.
        currentTarget = targets.get(resultIndex);

        String reason = "OrderBefore: " + befName + ", After: " + currentTarget.name;
    }
}
