package com.tormerio.nativeads.base.universalimageloader.core.assist;

/**
 * Defines where the image was loaded from
 *
 */
public enum LoadedFrom {
	/** Image was loaded from the network */
	NETWORK,
	/** Image was loaded from disc cache */
	DISC_CACHE,
	/** Image was loaded from memory cache */
	MEMORY_CACHE
}
