package com.tormerio.commons.analytics;

import java.util.Map;

/** Where the install came from, read from the attribution's conversion data. */
public class InstallerInfo {
    public enum InstallType {ORGANIC, NON_ORGANIC, UNKNOWN}

    public final InstallType installType;
    public final boolean isOrganic;
    public final String mediaSource;
    public final String adSet;
    public final String adSetId;
    public final String adId;

    public InstallerInfo(Map<String, String> conversionData) {
        String status = conversionData.get("af_status");
        installType = "Organic".equalsIgnoreCase(status) ? InstallType.ORGANIC
                : "Non-organic".equalsIgnoreCase(status) ? InstallType.NON_ORGANIC : InstallType.UNKNOWN;
        isOrganic = installType == InstallType.ORGANIC;
        mediaSource = conversionData.get("media_source");
        adSet = conversionData.get("adset");
        adSetId = conversionData.get("adset_id");
        adId = conversionData.get("ad_id");
    }
}
