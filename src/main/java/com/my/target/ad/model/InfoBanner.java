/*
 * Ad unit with no fields of its own, marked compact when constructed.
 */
package com.my.target.ad.model;

import com.my.target.AdFlags;
import com.my.target.AdUnit;

public final class InfoBanner extends AdUnit {

	public InfoBanner() {
		this.flags = AdFlags.COMPACT;
	}
}
