package net.vallara.ads.common.utils;

/**
 * Something the load watcher lets load, one at a time.
 */
public interface LoadRequest {
}
