package com.tormerio.nativeads.base.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * Defines scale type of an image view.
 *
 */
public enum ViewScaleType {

	/**
	 * <p>
	 * Height or width of the image will be the same as actual View size, but <b>not bigger</b>. The view aspect ratio
	 * will be preserved.
	 * </p>
	 * <p>
	 * Size of the resulting image in most cases will be smaller than size of View (at least of one dimension)
	 * </p>
	 */
	FIT_INSIDE,

	/**
	 * <p>
	 * One of image dimensions will be the same as actual View size, but <b>not smaller</b>. The view aspect ratio
	 * will be preserved.
	 * </p>
	 * <p>
	 * Size of resulting image will be the same as size of View (at least of one dimension)
	 * </p>
	 */
	CROP;

    /** Defines scale type by incoming ImageView parameters */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// The FIT_* types and CENTER_INSIDE keep the whole image within the view, so they map to
		// FIT_INSIDE.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
		}
		// CENTER, CENTER_CROP, MATRIX and any other scale type fill the view and are treated as
		// CROP.
		return CROP;
	}
}
