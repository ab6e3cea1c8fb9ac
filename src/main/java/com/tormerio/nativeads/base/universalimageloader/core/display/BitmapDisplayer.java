package com.tormerio.nativeads.base.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.tormerio.nativeads.base.universalimageloader.core.assist.LoadedFrom;
import com.tormerio.nativeads.base.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays {@link Bitmap bitmap} in {@link ImageAware image aware view}. Implementations can change bitmap before UI
 * displaying or make some animation with view.
 *
 */
public interface BitmapDisplayer {
	/**
	 * Displays bitmap in {@link ImageAware image aware view}.
	 * 
	 * @param bitmap  {@link Bitmap} to display
	 * @param imageAware  {@link ImageAware Image aware view}
	 * @param loadedFrom  Source image loaded from
	 */
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
