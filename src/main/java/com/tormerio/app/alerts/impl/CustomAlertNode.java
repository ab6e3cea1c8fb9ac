/*
 * Adapts an external IAlertNode under the fixed name "CustomAlert", forwarding show, should-show
 * and delay checks to it, while isEmpty always reports false whatever data is set.
 */
package com.tormerio.app.alerts.impl;

import com.tormerio.app.alerts.HSAlertMgr;

public class CustomAlertNode extends AlertNode {

    final HSAlertMgr.IAlertNode alert;

    CustomAlertNode(HSAlertMgr.IAlertNode alert) {
        super("CustomAlert");
        this.alert = alert;
    }

    @Override
    boolean isEmpty() {
        return false;
    }

    @Override
    public boolean shouldShowAlert() {
        return alert.shouldShowAlert();
    }

    @Override
    public void onShowAlert() {
        alert.onShowAlert();
    }

    @Override
    public boolean needDelay() {
        return alert.needDelay();
    }
}
