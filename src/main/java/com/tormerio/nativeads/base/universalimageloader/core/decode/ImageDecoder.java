package com.tormerio.nativeads.base.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Provides decoding original image into Bitmap according to requested size and other decoding options.
 *
 */
public interface ImageDecoder {
	
	/**
	 * Decodes image file into {@link Bitmap} according to target size
	 * 
	 * @param imageDecodingInfo Needed data for decoding image
	 * @return Decoded bitmap or <b>null</b> if image isn't decoded
	 * @throws IOException
	 */
	Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
