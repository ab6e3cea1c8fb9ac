package com.tormerio.nativeads.base.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Provides process for {@link android.graphics.Bitmap Bitmap}
 *
 */
public interface BitmapProcessor {
	/**
	 * Process incoming {@link android.graphics.Bitmap Bitmap}
	 * @param bitmap Incoming bitmap
	 * @return Processed bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
