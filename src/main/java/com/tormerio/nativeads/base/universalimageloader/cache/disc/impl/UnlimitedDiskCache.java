package com.tormerio.nativeads.base.universalimageloader.cache.disc.impl;

import com.tormerio.nativeads.base.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disk cache whose size is unlimited.
 *
 */
public class UnlimitedDiskCache extends BaseDiskCache {

    /**
     * @param cacheDir          Directory for file caching
     * @param reserveCacheDir   null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
     * @param fileNameGenerator {@link FileNameGenerator Name generator} for cached files.
     */
    public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // Adds no size limit or eviction of its own. All storage behaviour comes from
        // BaseDiskCache with the given directories and name generator.
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
