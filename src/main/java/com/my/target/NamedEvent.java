/*
 * Event whose name is chosen by the caller rather than fixed.
 */
package com.my.target;

public final class NamedEvent extends BaseEvent {
    public NamedEvent(String name) {
        super(name);
    }
}
