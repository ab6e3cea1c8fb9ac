/*
 * Shared base for media banners: an image, autoplay and muted flags defaulting on, and a duration;
 * compact flags.
 */
package com.my.target.ad.model;

import com.my.target.AdFlags;
import com.my.target.AdUnit;
import com.my.target.common.models.ImageData;

public abstract class AbstractBanner extends AdUnit {

	public ImageData media;
	public boolean autoPlay = true;
	public boolean muted = true;
	public float duration;

	/**
	 * Package-private, so only subclasses in this package can be built on it.
	 */
	AbstractBanner() {
		this.flags = AdFlags.COMPACT;
	}
}
