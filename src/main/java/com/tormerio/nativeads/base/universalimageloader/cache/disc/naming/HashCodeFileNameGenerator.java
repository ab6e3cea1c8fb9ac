/*
 * Names cache files by the URI's String.hashCode in decimal, so "a" becomes "97".
 */
package com.tormerio.nativeads.base.universalimageloader.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
