/*
 * Resolves the folder used to cache native-ad media files. It prefers the cache directory that
 * StorageUtils returns for true and falls back to a NativeDisplay subfolder of the directory it
 * returns for false. Both directories are computed lazily on the first call and kept in static
 * fields.
 */
package com.tormerio.nativeads.base;

import com.tormerio.app.framework.HSApplication;

import java.io.File;

public class FolderPathUtil {
    
    private static File cacheDir;
    private static File reserveCacheDir;
    
    public static String getMediaFolderPath() throws NativeAd.PreCacheNativeAdException {
        if (cacheDir == null) {
            prepareMediaStorage();
        }
        
        // prepareMediaStorage can leave cacheDir null, so the check is repeated and a null turns
        // into PreCacheNativeAdException.
        if (cacheDir == null) {
            throw new NativeAd.PreCacheNativeAdException("Get Ad Cache Folder Path Exception");
        }
        
        File dir = cacheDir;
        
        // The fallback is used only when the preferred folder is missing, cannot be created and
        // the fallback exists or can be created; otherwise the preferred path is returned even if
        // it is unusable.
        if (!cacheDir.exists() && !cacheDir.mkdirs() && reserveCacheDir != null) {
            if (reserveCacheDir.exists() || reserveCacheDir.mkdirs()) {
                dir = reserveCacheDir;
            }
        }
        
        return dir.getAbsolutePath();
    }
    
    private static void prepareMediaStorage () {
        reserveCacheDir = StorageUtils.getCacheDirectory(HSApplication.getContext(), false);
        File individualDir = new File(reserveCacheDir, "NativeDisplay");
        // mkdir creates only the last level; if it fails, the fallback stays the parent cache
        // directory itself.
        if (individualDir.exists() || individualDir.mkdir()) {
            reserveCacheDir = individualDir;
        }
        
        cacheDir = StorageUtils.getCacheDirectory(HSApplication.getContext(), true);
    }

}
