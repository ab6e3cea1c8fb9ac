/*
 * A string map of named parameters that subclasses fill with setParam and read through getValues.
 * copyTo merges all of them into another map. Every method locks on the instance.
 */
package com.my.target;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamStore {
    private final Map<String, String> values = new HashMap<>();

    public final synchronized void copyTo(final Map<String, String> parameters) {
        parameters.putAll(this.values);
    }

    /**
     * Returns false for a null or empty key. On removal, it also returns false when the key was
     * absent.
     */
    protected final synchronized boolean setParam(final String key, final String value) {
        if (!TextUtils.isEmpty(key)) {
            // a null value removes the key
            if (value == null) {
                return this.remove(key);
            }
            this.values.put(key, value);
            return true;
        }
        return false;
    }

    protected final synchronized void clearValues() {
        this.values.clear();
    }

    /**
     * Returns the live map rather than a copy, so changes made through it after the call happen
     * outside this lock.
     */
    protected final synchronized Map<String, String> getValues() {
        return this.values;
    }

    private synchronized boolean remove(final String key) {
        if (this.values.containsKey(key)) {
            this.values.remove(key);
            return true;
        }
        return false;
    }

}
