/*
 * Ad unit variant with minimum and maximum size bounds and static, iframe or HTML resource fields.
 * Its constructor replaces the inherited empty category with "companion".
 */
package com.my.target;

public final class CompanionBanner extends AdUnit {
    int minWidth;
    int minHeight;
    int maxWidth;
    int maxHeight;
    public String staticResource;
    String iframeResource;
    public String htmlResource;
    String clickThroughUrl;
    String creativeType;
    String apiFramework;

    CompanionBanner() {
        this.category = "companion";
    }
}
