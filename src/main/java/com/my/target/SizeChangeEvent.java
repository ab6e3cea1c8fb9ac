/*
 * "onSizeChange" event carrying a new width and height given at construction.
 */
package com.my.target;

public final class SizeChangeEvent extends BaseEvent {
    private int width = 0;
    private int height = 0;

    public SizeChangeEvent(int width, int height) {
        super("onSizeChange");
        this.width = width;
        this.height = height;
    }
}
