/*
 * Gives every event a fixed name, passed in by the subclass and returned by getName.
 */
package com.my.target;

public abstract class BaseEvent implements Event {
    private final String name;

    public BaseEvent(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
