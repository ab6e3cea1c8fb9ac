/*
 * Pairs image data with a name. Both are fixed at construction.
 */
package com.my.target;

import com.my.target.common.models.ImageData;

public final class ResourceRef {
    public final ImageData resource;
    final String name;

    ResourceRef(ImageData resource, String name) {
        this.resource = resource;
        this.name = name;
    }
}
