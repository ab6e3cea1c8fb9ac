// Stand-in for the myTarget SDK's image model (the SDK's own class is not in the tree): an image's
// address and size, made by newImage.
package com.my.target.common.models;

public final class ImageData {
    private final String url;
    private final int width;
    private final int height;

    private ImageData(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public static ImageData newImage(String url, int width, int height) {
        return new ImageData(url, width, height);
    }
}
