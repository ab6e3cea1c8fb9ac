/*
 * Holder of color ints, visibility switches and a media type. The constructor sets all thirteen
 * colors, turns enabled on and sets media type "html"; the show switches keep their default false.
 * Each HtmlAd builds its style from this constructor, so every new HtmlAd starts with exactly
 * these values.
 */
package com.my.target.ad.model;

public final class StyleSettings {

	public int bgColor;
	public int titleColor;
	public int linkColor;
	public int buttonColor;
	public int buttonTextColor;
	public int borderColor;
	public int shadowColor;
	public int hintColor;
	public int progressColor;
	public int progressBgColor;
	public int accentColor;
	public int accentDarkColor;
	public int textPrimaryColor;
	public boolean enabled;
	public boolean showTitle;
	public boolean showDescription;
	public boolean showButton;
	public boolean showClose;
	public boolean showProgress;
	public String mediaType = "html";

	/**
	 * Several colors share a value: buttonColor equals bgColor, hintColor equals buttonTextColor,
	 * and both progress colors are equal.
	 */
	public StyleSettings() {
		mediaType = "html";
		bgColor = 0xffffffff;
		titleColor = 0xffc5eaf8;
		linkColor = 0xff0054a6;
		buttonColor = 0xffffffff;
		buttonTextColor = 0xff666666;
		borderColor = 0xffb3b3b3;
		shadowColor = 0xff000000;
		hintColor = 0xff666666;
		progressColor = 0xff888888;
		progressBgColor = 0xff888888;
		accentColor = 0xff00aef0;
		accentDarkColor = 0xff0076a9;
		textPrimaryColor = 0xffffffff;
		enabled = true;
	}
}
