package com.tormerio.chargingreport.views;

/**
 * Lets the app veto an automatic charging report.
 */
public interface ReportVisibilityChecker {
    boolean shouldShow();
}
