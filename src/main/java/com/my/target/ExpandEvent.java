/*
 * "onExpand" event carrying an expanded width and height. The no-argument constructor leaves both
 * at 0.
 */
package com.my.target;

public final class ExpandEvent extends BaseEvent {
    private int expandedWidth = 0;
    private int expandedHeight = 0;

    public ExpandEvent() {
        super("onExpand");
    }

    public ExpandEvent(int expandedWidth, int expandedHeight) {
        super("onExpand");
        this.expandedWidth = expandedWidth;
        this.expandedHeight = expandedHeight;
    }
}
