/*
 * Runs after parsing, on a wrapper produced by BannerParser. A wrapper with no banner becomes
 * null. For the "native" media type it loads the icon and main image. It then drops banner-type
 * ads whose main image has no bitmap. Other media types pass through unchanged.
 */
package com.my.target;

import android.content.Context;

import com.my.target.ad.model.HtmlAd;
import com.my.target.ad.wrapper.BannerWrapper;
import com.my.target.common.model.ImageData;

import java.util.ArrayList;

public final class BannerProcessor extends AdAdapter<BannerWrapper> {
    BannerProcessor() {
    }

    @Override
    public final BannerWrapper process(BannerWrapper container, AdPlacement place, Context context) {
        BannerWrapper result = container;

        HtmlAd ad = result.banner;
        if (ad == null) {
            result = null;
        } else if ("native".equals(ad.style.mediaType)) {
            ArrayList<ImageData> images = new ArrayList<>();
            ImageData iconImage = ad.getIcon();
            if (iconImage != null) {
                images.add(iconImage);
            }
            ImageData mainImage = ad.getImage();
            if (mainImage != null) {
                images.add(mainImage);
            }
            // The loader is called only when there is at least one image.
            if (images.size() > 0) {
                ImageLoader.forImages(images).load(context);
            }

            // A banner-type ad has nothing to show without its image, so a missing bitmap after
            // loading makes the whole result null.
            if ("banner".equals(ad.getType())) {
                ImageData image = ad.getImage();
                if (image == null || image.getBitmap() == null) {
                    result = null;
                } else {
                    return result;
                }
            }
        }
        return result;
    }
}
