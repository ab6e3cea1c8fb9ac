/*
 * Event named "onAdClick" that carries the clicked URL together with the banner and section
 * identifiers it came from.
 */
package com.my.target;

public final class AdClickEvent extends BaseEvent {
    public final String clickUrl;
    private final String bannerId;
    private final String sectionId;

    public AdClickEvent(String bannerId, String sectionId, String clickUrl) {
        super("onAdClick");
        this.bannerId = bannerId;
        this.sectionId = sectionId;
        this.clickUrl = clickUrl;
    }
}
