/*
 * Logs analytics events before and after HSAnalytics starts, and reads back what reached the
 * FlurryAgent log tag. It checks that an early event is cached and then sent once analytics
 * starts. It checks that event params appear along with default params such as the user segment,
 * and that an App_Opened event appears. It also checks that an event with more than eight params
 * fails with an assertion error instead of being logged.
 */
package com.tormerio.app.analytics;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Collects the messages logged under the FlurryAgent tag, so the checks can search them as one
     * string.
     */
    private static List<String> flurryLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void eventsReachFlurryWithTheirParamsAndDefaultsAndMoreThanEightParamsThrow() {
        // Logged before analytics starts: cached, then sent once it starts.
        Analytics.logEvent("Early_Event", "Source", "test");
        HSAnalytics.start();
        // The trailing Odd has no value to pair with, so it must not show up as a param.
        Analytics.logEvent("Flashlight_Test_Event", "Action", "Switch", "Odd");
        // Nine key-value pairs, one more than the eight allowed.
        String[] nine = {"k1", "1", "k2", "2", "k3", "3", "k4", "4", "k5", "5", "k6", "6", "k7", "7", "k8", "8", "k9", "9"};
        try {
            HSAnalytics.logEvent("Too_Many", nine);
            fail("more than 8 params must fail");
        } catch (AssertionFailedError expected) {
        }
        HSAnalytics.stop();

        // Polls for up to five seconds until the early event shows up, which is taken as the sign
        // that the cached events have been sent.
        long deadline = System.currentTimeMillis() + 5000;
        while (!flurryLog().toString().contains("Early_Event") && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        String log = flurryLog().toString();
        assertTrue(log, log.contains("logEvent Flashlight_Test_Event"));
        assertTrue(log, log.contains("Action=Switch"));
        assertTrue(log, log.contains("UserSegment=NormalUser"));
        assertTrue(log, log.contains("logEvent App_Opened"));
        assertTrue(log, log.contains("Source=test"));
        // Neither the rejected event nor the unpaired key may reach the log.
        assertTrue(log, !log.contains("Too_Many") && !log.contains("Odd"));
    }
}
