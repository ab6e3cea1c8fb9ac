package com.tormerio.device.common;

import java.util.List;

/** The installed apps (AppInfoManager's cache) as the requested type, filtered. */
public final class AppInfoProvider {

    public static <T extends HSAppInfo> List<T> queryAppInfos(Class<T> classType, HSAppFilter filter) {
        return AppInfoManager.AppInfoManagerHolder.instance.queryAppInfos(classType, filter);
    }
}
