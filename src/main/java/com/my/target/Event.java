/*
 * Minimal contract for events: each one exposes a name string.
 */
package com.my.target;

public interface Event {
    String getName();
}
