/*
 * Image banner with a private item list, public sub-items, and primary and secondary images.
 * create builds one from a companion banner and adds an image item sized to the companion only
 * when a static resource exists.
 */
package com.my.target.ad.model;

import com.my.target.CompanionBanner;
import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public final class NativeBanner extends AbstractBanner {

	private final List<ImageData> items = new ArrayList<>();
	public final List<ImageData> subItems = new ArrayList<>();
	public ImageData primary;
	public ImageData secondary;

	public static NativeBanner create(CompanionBanner companionBanner) {
		NativeBanner banner = new NativeBanner();
		banner.setSubcategory(companionBanner.getSubcategory());

		String resource = companionBanner.staticResource;
		// Without a static resource only the subcategory is copied: the banner gets no item, stats
		// or disclaimer.
		if (resource != null) {
			banner.addItem(ImageData.newImage(resource, companionBanner.getWidth(), companionBanner.getHeight()));
			banner.stats.merge(companionBanner.stats, 0.0f);
			banner.disclaimer = companionBanner.disclaimer;
		}

		return banner;
	}

	public void addItem(ImageData item) {
		items.add(item);
	}

	/**
	 * Returns a new list, so adding to it leaves the banner's items unchanged; addItem is the only
	 * way to add.
	 */
	public List<ImageData> getItems() {
		return new ArrayList<>(items);
	}

	public List<ImageData> getSubItems() {
		return new ArrayList<>(subItems);
	}
}
