package com.tormerio.device.common;

/** An installed app as the usage scans report it. */
public class HSAppUsageInfo extends HSAppInfo {

    public HSAppUsageInfo(String packageName) {
        super(packageName);
    }
}
