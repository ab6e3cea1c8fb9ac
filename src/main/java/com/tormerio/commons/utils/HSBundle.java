/*
 * Key-value holder that keeps strings in an Android Bundle and other objects in a separate map.
 */
package com.tormerio.commons.utils;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class HSBundle{
    private final Bundle bundle ;
    /**
     * This map is separate from bundle, so a key set with putString is not seen by getObject, and
     * a key set with putObject is not seen by getString.
     */
    private final Map<String, Object> objMap ;

    public HSBundle() {
        bundle = new Bundle();
        objMap = new ArrayMap<>();
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public void putObject(String key, Object value) {
        objMap.put(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public Object getObject(String key) {
        return objMap.get(key);
    }

}
