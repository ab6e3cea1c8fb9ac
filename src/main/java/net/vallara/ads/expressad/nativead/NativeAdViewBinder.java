/*
 * Wraps one native ad as a banner-style item. The constructor settles the placement and forwards
 * the ad's content changes. bindNativeAdView wires a caller-built layout's child views into an ad
 * container and then fills it with the ad. Optional pixel sizes and a bitmap config, set on the
 * public fields before binding, are applied to the icon and primary images. The binder also holds
 * the flashing bubble's state (handler, showBubbleRunnable, bubbleShowCount), which
 * BubbleCycleListener reads and advances until stopBubbleCycle clears it.
 */
package net.vallara.ads.expressad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.expressad.UI.FlashBubbleTextView;
import net.vallara.ads.loader.AdRequest;

public final class NativeAdViewBinder extends AcbBannerViewBase {
    public Handler handler;
    public boolean destroyed;
    public Runnable showBubbleRunnable;
    public FlashBubbleTextView flashBubble;
    public AcbNativeAdContainerView nativeAdContainer;
    public Bitmap.Config bitmapConfig;
    public final AcbNativeAd nativeAd;
    /**
     * Incremented by BubbleCycleListener after each flash. It starts at 0 and is never reset here.
     */
    int bubbleShowCount;
    /**
     * A value of 0 means unset. Each size pair is applied only when both its width and height are
     * positive.
     */
    public int iconHeightPX = 0;
    public int iconWidthPX = 0;
    public int primaryHeightPX = 0;
    public int primaryWidthPX = 0;

    @Override
    protected final void stopBubbleCycle() {
        super.stopBubbleCycle();
        this.destroyed = true;
        if (this.handler != null) {
            // Removing pending posts and then nulling the handler means a flash that ends later
            // finds no handler in BubbleCycleListener, so the cycle cannot restart.
            this.handler.removeCallbacks(this.showBubbleRunnable);
            this.handler = null;
        }
    }

    public NativeAdViewBinder(AcbNativeAd ad, AdRequest adRequest) {
        // The ad's own placement is reused when its name matches the request. Otherwise a new
        // placement is built from the ad placement's config under the requested name and params.
        super(ad.getPlacement().name.equals(adRequest.placementName) ? ad.getPlacement() : AcbPlacement.create(ad.getPlacement().config, adRequest.placementName, adRequest.params));
        this.nativeAd = ad;
        // Assigning the field replaces any listener the ad already had, so only the latest binder
        // hears content changes.
        this.nativeAd.contentChangedListener = new AcbNativeAd.OnContentChangedListener() {
            @Override
            public final void onContentChanged() {
                NativeAdViewBinder.this.notifyContentChanged();
            }
        };
    }

    @Override
    public final void destroy() {
        if (this.nativeAd != null) {
            // Destroying the binder also destroys the wrapped ad, before the base state is torn
            // down.
            this.nativeAd.destroy();
        }
        super.destroy();
    }

    @Override
    public final View createView(Context context) {
        // No view is built here; content views come in through bindNativeAdView.
        return null;
    }

    /**
     * Holds the caller's layout children. Any of them may be null, and each one is bound only if
     * it has the type its setter needs.
     */
    public static final class AdViewHolder {
        public View actionView;
        public View adChoiceView;
        public View adTitleView;
        public View bodyView;
        public View secondaryBodyView;
        public View iconView;
        public View primaryView;
        public View subTitleView;
    }

    public final void bindNativeAdView(AcbNativeAdContainerView container, View view, AdViewHolder adViewHolder, AcbNativeAd ad, String tag) {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The container fills its parent's height only
        // when the content view asks for match_parent height. Missing layout params, or any other
        // height, give wrap_content.
        if (view.getLayoutParams() == null || view.getLayoutParams().height != -1) {
            container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        } else {
            container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        }
        container.addContentView(view);
        if (adViewHolder.adTitleView instanceof TextView) {
            container.setAdTitleView((TextView) adViewHolder.adTitleView);
        }
        // With a subtitle text the view shows the subtitle, otherwise it falls back to the body
        if (adViewHolder.subTitleView instanceof TextView) {
            if (TextUtils.isEmpty(ad.getSubtitle()) || TextUtils.isEmpty(ad.getSubtitle().trim())) {
                container.setAdBodyView((TextView) adViewHolder.subTitleView);
            } else {
                container.setAdSubTitleView((TextView) adViewHolder.subTitleView);
            }
        } else {
            // Without a subtitle view, bodyView shows the body. secondaryBodyView shows the
            // subtitle when it is non-blank. With a blank subtitle, both views are passed to
            // setAdBodyView, the secondary one last.
            if (adViewHolder.bodyView instanceof TextView) {
                container.setAdBodyView((TextView) adViewHolder.bodyView);
            }
            if (adViewHolder.secondaryBodyView instanceof TextView) {
                if (TextUtils.isEmpty(ad.getSubtitle()) || TextUtils.isEmpty(ad.getSubtitle().trim())) {
                    container.setAdBodyView((TextView) adViewHolder.secondaryBodyView);
                } else {
                    container.setAdSubTitleView((TextView) adViewHolder.secondaryBodyView);
                }
            }
        }
        if (adViewHolder.actionView != null) {
            container.setAdActionView(adViewHolder.actionView);
        }
        // An ad-choice view that is not a ViewGroup is ignored.
        if (adViewHolder.adChoiceView instanceof ViewGroup) {
            container.setAdChoiceView((ViewGroup) adViewHolder.adChoiceView);
        }
        View icon = adViewHolder.iconView;
        // With no icon URL, the icon view is hidden (8 is View.GONE) and never registered. With a
        // URL but a view of another type, the icon is simply not bound.
        if (TextUtils.isEmpty(ad.getIconUrl())) {
            if (icon != null) {
                icon.setVisibility(8);
            }
        } else if (icon instanceof AcbNativeAdIconView) {
            if (this.iconHeightPX > 0 && this.iconWidthPX > 0) {
                ((AcbNativeAdIconView) icon).setTargetSizePX(this.iconWidthPX, this.iconHeightPX);
            }
            if (this.bitmapConfig != null) {
                ((AcbNativeAdIconView) icon).setBitmapConfig(this.bitmapConfig);
            }
            container.setAdIconView((AcbNativeAdIconView) icon);
        }
        View primary = adViewHolder.primaryView;
        if (primary instanceof AcbNativeAdPrimaryView) {
            if (this.primaryWidthPX > 0 && this.primaryHeightPX > 0) {
                ((AcbNativeAdPrimaryView) primary).setTargetSizePX(this.primaryWidthPX, this.primaryHeightPX);
            }
            if (this.bitmapConfig != null) {
                ((AcbNativeAdPrimaryView) primary).setBitmapConfig(this.bitmapConfig);
            }
            // Only the vendor named facebooknative, matched ignoring case, gets FIT_CENTER; other
            // vendors keep the view's own scale type.
            if (ad.getPlacement().vendor.name.equalsIgnoreCase("facebooknative")) {
                ((AcbNativeAdPrimaryView) primary).setImageViewScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            container.setAdPrimaryView((AcbNativeAdPrimaryView) primary);
        }
        // The action view is read back from the container. If it is not a FlashBubbleTextView,
        // flashBubble keeps whatever value it had before.
        if (container.getAdActionView() instanceof FlashBubbleTextView) {
            this.flashBubble = (FlashBubbleTextView) container.getAdActionView();
        }
        // Filling comes last, so the ad is filled into a container whose sub-views, sizes and
        // bitmap config are already set.
        container.fillNativeAd(ad, tag);
    }
}
