package com.norreren.sdk;

/**
 * Interface to access simple key-value pair storage
 */
public interface KeyValueStore {
    void putLong(String key, long value);

    long getLong(String key);

    String getString(String key);

    void set(String key, String value);

    void remove(String key);
}
