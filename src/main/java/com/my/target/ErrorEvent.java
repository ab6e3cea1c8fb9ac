/*
 * "onError" event whose message stays null when built with the no-argument constructor.
 */
package com.my.target;

public final class ErrorEvent extends BaseEvent {
    public String message;

    public ErrorEvent() {
        super("onError");
    }

    public ErrorEvent(String message) {
        super("onError");
        this.message = message;
    }
}
