/*
 * Stat source around an HtmlAd with a section id, enabled flag and raw JSON; duration is 1 with a
 * banner, otherwise 0.
 */
package com.my.target.ad.wrapper;

import com.my.target.StatSource;
import com.my.target.ad.model.HtmlAd;

import org.json.JSONObject;

public final class BannerWrapper extends StatSource {

	public boolean enabled = true;
	public String sectionId;
	public HtmlAd banner;
	public JSONObject json;

	@Override
	public int getDuration() {
		return banner == null ? 0 : 1;
	}
}
