package com.tormerio.nativeads.base.universalimageloader.cache.disc.naming;

/**
 * Generator creates file names for cached images.
 *
 */
public interface FileNameGenerator {

    /**
     * Generates unique file name for image defined by URI.
     * 
     * @param imageUri      Original image URI
     * @return Unique file name
     */
    String generate(String imageUri);
}
