/*
 * Abstract base for ad creatives, holding text fields, images, size, flags, behaviour switches and
 * its own StatRegistry, read and written through public fields, getters and setters. The
 * constructor gives the string fields empty defaults, so getters such as getTitle return "" rather
 * than null until set. ctaText, clickUrl, trackingUrl, disclaimer and ageRestrictions are not
 * initialised and start as null, as do the images.
 */
package com.my.target;

import com.my.target.common.models.ImageData;

public abstract class AdUnit {
    /**
     * Each unit owns its registry. It is created with the unit, and the final field cannot be
     * replaced.
     */
    public final StatRegistry stats = new StatRegistry();
    public String adType;
    protected String category;
    public String clickUrl;
    public AdFlags flags;
    public String source;
    public String sourceType;
    protected String subcategory;
    public boolean allowSkip;
    public boolean allowReplay;
    public String trackingLink;
    public String trackingUrl;
    public String ageRestrictions;
    public int duration2;
    public String disclaimer;
    public float rating;
    public String ctaText;
    protected String title;
    protected String domain;
    protected String adText;
    protected String description;
    protected ImageData mainImage;
    protected ImageData icon;
    protected ResourceRef image;
    protected int width;
    protected int height;
    protected float aspectRatio;
    protected String mediaType;
    public boolean hasVideo;

    protected AdUnit() {
        this.title = "";
        this.domain = "";
        this.adText = "";
        this.description = "";
        this.source = "";
        this.sourceType = "";
        this.trackingLink = "";
        // Defaults to "web", which makes getCtaText fall back to "Visit".
        this.adType = "web";
        this.mediaType = "";
        // Starts as the shared DEFAULT instance. Because AdFlags fields are final, changing flags
        // means assigning a different instance.
        this.flags = AdFlags.DEFAULT;
        this.allowSkip = false;
        this.allowReplay = false;
        this.category = "";
        this.subcategory = "";
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setCategory(String category1) {
        this.category = category1;
    }

    public final void setMainImage(ImageData mainImage) {
        this.mainImage = mainImage;
    }

    public final void setImage(ResourceRef image) {
        this.image = image;
    }

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final String getCtaText() {
        // An explicit ctaText always wins. When it is null, adType "store" gives "Install", and
        // any other value, including null, gives "Visit". Calling "store".equals avoids a null
        // check on adType.
        return this.ctaText == null ? ("store".equals(this.adType) ? "Install" : "Visit") : this.ctaText;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setIcon(ImageData icon) {
        this.icon = icon;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getAdText() {
        return this.adText;
    }

    public final void setAdText(String adText) {
        this.adText = adText;
    }

    /**
     * Not final, unlike most accessors here, so a subclass can override the width and height it
     * reports.
     */
    public int getHeight() {
        return this.height;
    }

    public final void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public final ImageData getMainImage() {
        return this.mainImage;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final String getSubcategory() {
        return this.subcategory;
    }

    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public final ImageData getIcon() {
        return this.icon;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final String getCategory() {
        return this.category;
    }

    public int getWidth() {
        return this.width;
    }

    public final String getMediaType() {
        return this.mediaType;
    }

    public final float getAspectRatio() {
        return this.aspectRatio;
    }

    public final ResourceRef getImage() {
        return this.image;
    }
}
