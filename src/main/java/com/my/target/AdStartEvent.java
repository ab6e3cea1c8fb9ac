/*
 * Event named "onAdStart" carrying a section identifier and an array of URLs. The array is stored
 * as passed, not copied.
 */
package com.my.target;

public final class AdStartEvent extends BaseEvent {
    private final String sectionId;
    private final String[] urls;

    public AdStartEvent(String[] urls, String sectionId) {
        super("onAdStart");
        this.sectionId = sectionId;
        this.urls = urls;
    }
}
