/*
 * Prepares a parsed ad wrapper for display by loading what its banner needs, then decides whether
 * the wrapper is kept. Video banners gather preview, icon, main image, media, secondary images and
 * slide icons into one batch for ImageLoader, fetch a pending text resource through TextLoader,
 * and prepare a native end card, dropping it if that fails. Native banners go through
 * prepareBanners, which picks an icon and an image sized for the screen and succeeds only if one
 * of them loaded; MRAID banners load just their media. The wrapper is returned on success and null
 * otherwise.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.my.target.ad.model.AbstractBanner;
import com.my.target.ad.model.InfoBanner;
import com.my.target.ad.model.MraidBanner;
import com.my.target.ad.model.NativeBanner;
import com.my.target.ad.model.VideoBanner;
import com.my.target.ad.wrapper.AbstractWrapper;
import com.my.target.common.model.ImageData;
import com.my.target.common.model.ResourceData;

import java.util.ArrayList;
import java.util.List;

public final class ImagePreloadProcessor extends AdAdapter {

    ImagePreloadProcessor() {
    }

    /**
     * Returns null when there is no banner, when it is of any other type, or when native
     * preparation fails; video and MRAID banners count as success regardless of how their
     * downloads go.
     */
    @Override
    public StatSource process(StatSource statSrc, AdPlacement placement, Context context) {
        // statSrc must be a non-null AbstractWrapper; null throws NullPointerException on the next
        // line.
        AbstractWrapper wrapper = (AbstractWrapper) statSrc;
        AbstractBanner banner = wrapper.banner;
        if (banner != null) {

            boolean isSuccess = false;

            if (banner instanceof VideoBanner) {
                isSuccess = true;
                VideoBanner videoBanner = (VideoBanner) banner;

                ArrayList<ImageData> images = new ArrayList<>();
                AdSettings2 ds = videoBanner.dataSource;
                if (ds != null) {
                    if (ds.preview != null) {
                        images.add(ds.preview);
                    }

                    ResourceData resourceData = (ResourceData) ds.resource;
                    // The text body is fetched within this call and stored on the resource only
                    // when needsLoading is set.
                    if (resourceData != null && resourceData.needsLoading) {
                        TextLoader loader = new TextLoader();
                        String body = (String) loader.load(resourceData.getUrl(), context);
                        resourceData.setData(body);
                    }

                }
                if (videoBanner.getIcon() != null) {
                    images.add(videoBanner.getIcon());
                }
                if (videoBanner.getMainImage() != null) {
                    images.add(videoBanner.getMainImage());
                }
                if (videoBanner.media != null) {
                    images.add(videoBanner.media);
                }

                if (videoBanner.image2 != null) {
                    images.add(videoBanner.image2);
                }
                if (videoBanner.icon2 != null) {
                    images.add(videoBanner.icon2);
                }
                List<InfoBanner> slides = videoBanner.slides;
                // slides must be non-null; the isEmpty check only skips the loop.
                if (!slides.isEmpty()) {
                    for (InfoBanner slide : slides) {
                        ImageData slideIcon = slide.getIcon();
                        if (slideIcon != null) {
                            images.add(slideIcon);
                        }
                    }
                }

                AbstractBanner endcard = videoBanner.endCard;
                // Only a native end card is prepared; any other end card is kept without loading.
                // If neither icon nor image of a native end card loads, the end card is removed
                // but the video banner still succeeds.
                if (endcard != null && endcard instanceof NativeBanner) {
                    boolean success = prepareBanners((NativeBanner) endcard, context);
                    if (!success) {
                        videoBanner.endCard = null;
                    }
                }

                // All video images load in one batch after the end card is handled, and their
                // results are not checked.
                if (images.size() > 0) {
                    ImageLoader.of(images).load(context);
                }

            } else if (banner instanceof NativeBanner) {
                isSuccess = prepareBanners((NativeBanner) banner, context);
            } else if (banner instanceof MraidBanner) {
                isSuccess = true;
                MraidBanner mraidBanner = (MraidBanner) banner;
                if (mraidBanner.media != null) {
                    ImageLoader.of(mraidBanner.media).load(context);
                }
            }

            if (isSuccess) {
                return wrapper;
            }
        }
        return null;
    }

    private static boolean prepareBanners(NativeBanner nativeBanner, Context context) {

        boolean isSuccess = false;

        ArrayList<ImageData> images = new ArrayList<>();
        // Without a window service or display the screen stays 0x0, pickLargestBanner returns null
        // for both, and preparation fails.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        Point screen = new Point();
        if (display != null) {
            // getRealSize, used from API 17, includes system decorations; older versions fall back
            // to getSize, which excludes them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screen);
            } else {
                display.getSize(screen);
            }
        }
        int screenWidth = screen.x;
        int screenHeight = screen.y;

        // Icons are matched to a portrait target and images below to a landscape one; for a
        // 1080x1920 screen the icon target is 1080x1920 and the image target 1920x1080.
        ImageData icon = pickLargestBanner(nativeBanner.getItems(), Math.min(screenWidth, screenHeight),
                Math.max(screenWidth, screenHeight));
        if (icon != null) {
            images.add(icon);
            nativeBanner.icon = icon;
        }
        ImageData image = pickLargestBanner(nativeBanner.getSubItems(), Math.max(screenWidth, screenHeight),
                Math.min(screenWidth, screenHeight));
        if (image != null) {
            images.add(image);
            nativeBanner.image = image;
        }
        // Media is added only when at least one of icon or image was chosen.
        if(icon != null || image != null) {
            if(nativeBanner.media != null){
                images.add(nativeBanner.media);
            }
        }
        if (images.size() > 0) {
            ImageLoader.of(images).load(context);
            // Success needs loaded data on the icon or the image; loaded media alone does not
            // count.
            if((icon != null && icon.getData() != null) ||
                    (image != null && image.getData() != null)) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    // stops at the first image that does not enlarge the visible area
    private static ImageData pickLargestBanner(List<ImageData> imageDataList, int targetWidth, int targetHeight) {
        // Empty lists or a zero target return null, which also avoids dividing by zero in
        // targetRatio.
        if (imageDataList.size() == 0 || targetHeight == 0 || targetWidth == 0) {
            return null;
        }

        float targetRatio = (float) targetWidth / (float) targetHeight;

        ImageData bestMatch = null;
        float bestSquare = 0;

        for (ImageData imageData : imageDataList) {

            // Images without a positive size are skipped without ending the scan.
            if (imageData.getWidth() <= 0 || imageData.getHeight() <= 0) {
                continue;
            }

            float imageRatio = (float) imageData.getWidth() / (float) imageData.getHeight();

            float square;
            float imageWidthScaled;
            float imageHeightScaled;

            // Images are never enlarged: a relatively wider image is capped by target width,
            // otherwise by target height. For a 1920x1080 target (ratio 1.78), a 2000x1000 image
            // (ratio 2.0) caps to 1920x960, area 1,843,200; an 800x800 image keeps 800x800, area
            // 640,000.
            if (targetRatio < imageRatio) {
                imageWidthScaled = imageData.getWidth() > targetWidth ? targetWidth : imageData.getWidth();
                imageHeightScaled = imageWidthScaled / imageRatio;
                square = imageWidthScaled * imageHeightScaled;
            } else {
                imageHeightScaled = imageData.getHeight() > targetHeight ? targetHeight : imageData.getHeight();
                imageWidthScaled = imageHeightScaled * imageRatio;
                square = imageWidthScaled * imageHeightScaled;
            }

            // An equal area also ends the scan, keeping the earlier image.
            if (square > bestSquare) {
                bestSquare = square;
                bestMatch = imageData;
            } else {
                break;
            }
        }
        return bestMatch;
    }
}
