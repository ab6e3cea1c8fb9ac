package com.tormerio.device.clean.memory;

/**
 * One app whose background processes the memory cleaner may stop.
 */
public class HSAppMemory {
    private final String packageName;

    public HSAppMemory(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
