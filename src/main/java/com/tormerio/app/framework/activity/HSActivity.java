package com.tormerio.app.framework.activity;

/** The framework's Activity base: session.HSActivity, which reports the lifecycle to SessionManager. */
public class HSActivity extends com.tormerio.session.HSActivity {
}
