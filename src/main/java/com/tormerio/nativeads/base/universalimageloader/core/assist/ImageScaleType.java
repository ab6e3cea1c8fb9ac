package com.tormerio.nativeads.base.universalimageloader.core.assist;

/**
 * Defines type of image scaling
 *
 */
public enum ImageScaleType {
	/**
	 * Image isn't scaled in any way
	 */
	NONE,
	/**
	 * <p>
	 * Image will be decoded and scaled to real size of original image.
	 * </p>
	 * <p>
	 * Scaled image can be a little bit larger than actual View size
	 * </p>
	 */
	NONE_SAFE,
	/**
	 * <p>
	 * Image will be scaled with sampling in power of 2 (1, 2, 4, 8 and so on times decrease)
	 * </p>
	 * <p>
	 * Size of scaled image is always <b>larger</b> or <b>equals</b> to View size
	 * </p>
	 */
	IN_SAMPLE_POWER_OF_2,
	/**
	 * <p>
	 * Image will be scaled with integer times sampling
	 * </p>
	 * <p>
	 * Size of scaled image is always <b>larger</b> than View size
	 * </p>
	 */
	IN_SAMPLE_INT,
	/**
	 * <p>
	 * Most careful scaling relative to View size. Scaled image will be as close as possible to View size without
	 * actual scaling image itself.
	 * </p>
	 * <p>
	 * Size of scaled image is always <b>smaller</b> or <b>equals</b> to View size
	 * </p>
	 */
	EXACTLY,
	/**
	 * <p>
	 * Image will be scaled relative to View size
	 * </p>
	 */
	EXACTLY_STRETCHED;

}
