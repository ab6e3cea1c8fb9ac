/*
 * Ad unit carrying HTML markup, a base URL, its own styling and a close timeout.
 */
package com.my.target.ad.model;

import com.my.target.AdUnit;

public final class HtmlAd extends AdUnit {

	public final StyleSettings style = new StyleSettings();

	public String baseUrl;
	public String htmlBody;
	public int closeTimeout = 60;
}
