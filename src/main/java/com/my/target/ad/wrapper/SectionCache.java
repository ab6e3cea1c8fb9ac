/*
 * Stat source listing sections; its duration is the section count. Instances come only from
 * create. One static LRU cache of strings, holding at most ten entries, is shared by every
 * instance.
 */
package com.my.target.ad.wrapper;

import android.util.LruCache;

import com.my.target.StatSource;
import com.my.target.ad.model.Section;

import java.util.ArrayList;

public final class SectionCache extends StatSource {

	public static final LruCache<String, String> cache = new LruCache<>(10);

	public final ArrayList<Section> sections = new ArrayList<>();

	private SectionCache() {
	}

	@Override
	public int getDuration() {
		return sections.size();
	}

	public static LruCache<String, String> getCache() {
		return cache;
	}

	public static SectionCache create() {
		return new SectionCache();
	}
}
