/*
 * Video banner adding info-banner slides, an optional data source, an end card, a position, its
 * own colors, and a second image and icon.
 */
package com.my.target.ad.model;

import com.my.target.AdSettings2;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.ResourceData;

import java.util.ArrayList;
import java.util.List;

public final class VideoBanner extends AbstractBanner {

	public final List<InfoBanner> slides = new ArrayList<>();

	public AdSettings2<ResourceData> dataSource;
	/**
	 * PlaybackController shows this only when it is an MraidBanner or a NativeBanner.
	 */
	public AbstractBanner endCard;

	public int position;
	public int bgColor = -39322;
	public int titleColor = -16733198;
	public int linkColor = -16746839;
	public int progressColor = -1;
	public ImageData image2;
	public ImageData icon2;
}
