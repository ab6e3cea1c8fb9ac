package com.tormerio.device.clean.memory;

import com.tormerio.clean.HSBoostApp;

/**
 * One app whose background processes the memory cleaner may stop: the boost library's app record
 * under the name the cleaner's callers use.
 */
public class HSAppMemory extends HSBoostApp {
    public HSAppMemory(String packageName) {
        super(packageName);
    }
}
