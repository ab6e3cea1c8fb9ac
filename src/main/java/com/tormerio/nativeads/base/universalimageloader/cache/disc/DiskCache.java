package com.tormerio.nativeads.base.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.tormerio.nativeads.base.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for disk cache
 *
 */
public interface DiskCache {
    /**
     * Returns file of cached image
     * 
     * @return File of cached image or <b>null</b> if image wasn't cached
     */
    File get(String imageUri);

    /**
     * Saves image stream in the disk cache.
     * Incoming image stream shouldn't be closed in this method.
     * 
     * @param imageStream Input stream of image
     * @param listener    Listener that can fire progress events and cancel copying 
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
     * @throws IOException
     */
    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;
    
    /**
     * Saves image bitmap in the disk cache
     * 
     * @param bitmap Image bitmap
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
     * @throws IOException
     */
    boolean save(String imageUri, Bitmap bitmap) throws IOException;
}
