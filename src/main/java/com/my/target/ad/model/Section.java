/*
 * Ad unit grouping Item objects, with default scale 1.0, threshold 0.5 and an optional data
 * source.
 */
package com.my.target.ad.model;

import com.my.target.AdSettings2;
import com.my.target.AdUnit;
import com.my.target.common.models.ResourceData;

import java.util.ArrayList;
import java.util.List;

public final class Section extends AdUnit {

	public final List<Item> items = new ArrayList<>();
	public float scale = 1.0f;
	public float threshold = 0.5f;
	public AdSettings2<ResourceData> dataSource;

	/**
	 * Returns a copy; changes go through the public items field.
	 */
	public List<Item> getItems() {
		return new ArrayList<>(items);
	}
}
