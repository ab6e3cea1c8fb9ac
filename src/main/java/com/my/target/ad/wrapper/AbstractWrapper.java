/*
 * Stat source around one banner; reports duration 1 when a banner is set, otherwise 0.
 */
package com.my.target.ad.wrapper;

import com.my.target.StatSource;
import com.my.target.ad.model.AbstractBanner;

public final class AbstractWrapper extends StatSource {

	public AbstractBanner banner;

	@Override
	public int getDuration() {
		return banner == null ? 0 : 1;
	}
}
