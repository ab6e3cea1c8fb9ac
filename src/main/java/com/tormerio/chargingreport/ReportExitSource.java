/*
 * Enumerates the exit sources a shown report can be closed by.
 */
package com.tormerio.chargingreport;

public enum ReportExitSource {
    HOME, CLOSE_BTN, BACK, AD_CLICK, OTHER
}
