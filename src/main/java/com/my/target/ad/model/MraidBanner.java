/*
 * Banner that holds HTML source; create copies a companion's subcategory, HTML resource, stats and
 * disclaimer into a new instance.
 */
package com.my.target.ad.model;

import com.my.target.CompanionBanner;

public final class MraidBanner extends AbstractBanner {

	public String htmlSource;

	public static MraidBanner create(CompanionBanner companionBanner) {
		MraidBanner banner = new MraidBanner();
		banner.setSubcategory(companionBanner.getSubcategory());
		banner.htmlSource = companionBanner.htmlResource;

		banner.stats.merge(companionBanner.stats, 0.0f);
		banner.disclaimer = companionBanner.disclaimer;

		return banner;
	}
}
