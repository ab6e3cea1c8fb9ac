/*
 * Describes one installed app. The package name is fixed when the object is built; label, flags,
 * source directory, kind flags and uid are filled in afterwards through their setters.
 */
package com.tormerio.device.common;

/** An installed app as AppInfoManager reports it (built by reflection from the package name). */
public class HSAppInfo {
    /**
     * Final, so each instance stands for one package for its whole life.
     */
    private final String packageName;
    private String label;
    private int flags;
    private String sourceDir;
    /**
     * The kind flags stay false and uid stays 0 until their setters run.
     */
    private boolean systemApp;
    private boolean specialApp;
    private boolean defaultApp;
    private boolean inWhitelist;
    private boolean clockApp;
    private int uid;

    public HSAppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setSpecialApp(boolean specialApp) {
        this.specialApp = specialApp;
    }

    public void setDefaultApp(boolean defaultApp) {
        this.defaultApp = defaultApp;
    }

    public void setInWhitelist(boolean inWhitelist) {
        this.inWhitelist = inWhitelist;
    }

    public void setClockApp(boolean clockApp) {
        this.clockApp = clockApp;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
