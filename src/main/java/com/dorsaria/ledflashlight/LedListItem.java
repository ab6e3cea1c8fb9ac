/*
 * A plain mutable bean for one grid cell: each of the six fields has one getter and one setter
 * with no checks, so a read returns whatever was last set, or null, 0 or false before any setter
 * runs.
 */
package com.dorsaria.ledflashlight;

/** One sibling LED app of the quick-switch grid. */
public class LedListItem {
    private String description;
    private String packageName;
    /**
     * Resource id shown while installed is true; maskIcon takes its place otherwise, and both go
     * straight to setImageResource.
     */
    private int icon;
    private int maskIcon;
    /**
     * Drawn in the status slot whether or not the app is installed; only the main icon depends on
     * installed.
     */
    private int statusIcon;
    private boolean installed;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getMaskIcon() {
        return maskIcon;
    }

    public void setMaskIcon(int maskIcon) {
        this.maskIcon = maskIcon;
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(int statusIcon) {
        this.statusIcon = statusIcon;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
