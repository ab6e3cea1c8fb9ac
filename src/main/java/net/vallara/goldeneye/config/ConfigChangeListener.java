/*
 * A one-method callback with no arguments and no result, so it fits a lambda.
 */
package net.vallara.goldeneye.config;

public interface ConfigChangeListener {
    void onConfigChanged();
}
