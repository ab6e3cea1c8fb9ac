/*
 * Wraps a caller's layout view in one of three reusable wrappers and shows that wrapper as this
 * frame's only child: a plain FrameLayout, a NativeAppInstallAdView or a NativeContentAdView. Each
 * fill method first empties and hides the other wrappers and clears this frame. It then reuses or
 * creates its own wrapper, adds the layout view to it, and adds the wrapper here, both at the
 * layout's own width and height. The two Google ad paths also hand the ad object and the inherited
 * title, body, action, icon and primary image views to their ad view before the layout is
 * attached. The getters return the inherited view fields unchanged.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.c;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.admob.HSAdmobNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

public class NativeAdContainerView extends HSNativeAdContainerView {

    public NativeAdContainerView(Context context, View containerView) {
        super(context, containerView);
    }

    /**
     * Read and written only through getNativeAd and setNativeAd; no fill method here touches it.
     */
    private NativeAdData nativeAd;
    /**
     * Wrapper for the plain path, created on the first fillCommonGroup2 call and reused after
     * that.
     */
    private FrameLayout mediaFrame;
    /**
     * Created on the first fillAppInstalledGroup2 call and kept; the other fill methods empty and
     * hide it so the layout view can move elsewhere.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;

    public void fillCommonGroup2(Context context) {

        // Without a layout view there is nothing to show, so the current children are left as they
        // are.
        if (containerView == null) {
            HSLogger.debug("HSLog.NativeAdContainerView", "fillCommonGroup(), containerView is null! Return!");
            return;
        }

        // Emptying the ad wrappers detaches containerView if an earlier fill put it there.
        // Android's addView throws IllegalStateException for a child that still has a parent, so
        // this must happen before containerView is added to mediaFrame.
        if (appInstallAdView != null) {
            appInstallAdView.removeAllViews();
            appInstallAdView.setVisibility(View.GONE);
        }

        if (contentAdView != null) {
            contentAdView.removeAllViews();
            contentAdView.setVisibility(View.GONE);
        }

        this.removeAllViews();

        if (mediaFrame == null) {
            mediaFrame = new FrameLayout(context);
        } else {
            mediaFrame.removeAllViews();
        }

        // Example: layout params of MATCH_PARENT by 200 px give that same size to both the inner
        // and the outer add; with no params, both adds use WRAP_CONTENT.
        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        mediaFrame.addView(containerView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        mediaFrame.setVisibility(View.VISIBLE);

        addView(mediaFrame, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
    }

    public void fillAppInstalledGroup2(c appInstallAd, Context context) {

        // In debug builds a missing Google ads SDK throws so that it is noticed; otherwise the
        // call quietly does nothing.
        if (!HSAdmobNativeAd.isSdkAvailable()) {
            if (HSLogger.isDebugging()) {
                HSLogger.debug("HSLog.NativeAdContainerView", "fillAppInstalledGroup(), AdmobNativeAd SDK is not Found! Return!");
                throw new RuntimeException("Admob SDK is not found");
            }
            return;
        }

        if (containerView == null || appInstallAd == null) {
            HSLogger.debug("HSLog.NativeAdContainerView", "fillAppInstalledGroup(), containerView is null Or appInstallAd is null! Return!");
            return;
        }

        if (contentAdView != null) {
            contentAdView.removeAllViews();
            contentAdView.setVisibility(View.GONE);
        }

        if (mediaFrame != null) {
            mediaFrame.removeAllViews();
            mediaFrame.setVisibility(View.GONE);
        }
        this.removeAllViews();
        // Reused across calls; removeAllViews drops the layout view left from the previous fill
        // before it is added again below.
        if (appInstallAdView == null) {
            appInstallAdView = new NativeAppInstallAdView(context);
        } else {
            appInstallAdView.removeAllViews();
        }

        // The ad is set first; each asset view below is registered only if the caller set that
        // field.
        appInstallAdView.setNativeAd(appInstallAd);

        if (titleView != null) {
            appInstallAdView.setHeadlineView(titleView);
        }

        if (bodyView != null) {
            appInstallAdView.setBodyView(bodyView);
        }

        if (actionView != null) {
            appInstallAdView.setCallToActionView(actionView);
        }

        if (iconView != null) {
            // For this ad type the icon field is registered as the icon view; fillContentGroup2
            // registers the same field as the logo instead.
            appInstallAdView.setIconView(iconView);
        }

        if (primaryView != null) {
            // getNormalImageView creates the primary view's ImageView on its first call, so asking
            // for it here also makes one if none existed.
            ImageView normalImageView = primaryView.getNormalImageView();
            if (normalImageView != null) {
                appInstallAdView.setImageView(normalImageView);
            }
        }

        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        appInstallAdView.addView(containerView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        appInstallAdView.setVisibility(View.VISIBLE);

        addView(appInstallAdView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
    }

    /**
     * Follows the same steps as fillAppInstalledGroup2 for the given `d` ad, with the content
     * wrapper as the one kept visible.
     */
    public void fillContentGroup2(com.google.android.gms.ads.formats.d contentAd, Context context) {

        if (!HSAdmobNativeAd.isSdkAvailable()) {
            if (HSLogger.isDebugging()) {
                HSLogger.debug("HSLog.NativeAdContainerView", "fillContentGroup(), AdmobNativeAd SDK is not Found! Return!");
                throw new RuntimeException("Admob SDK is not found");
            }
            return;
        }

        if (containerView == null || contentAd == null) {
            HSLogger.debug("HSLog.NativeAdContainerView", "fillContentGroup(), containerView is null Or contentAd is null! Return!");
            return;
        }

        if (appInstallAdView != null) {
            appInstallAdView.removeAllViews();
            appInstallAdView.setVisibility(View.GONE);
        }

        if (mediaFrame != null) {
            mediaFrame.removeAllViews();
            mediaFrame.setVisibility(View.GONE);
        }
        this.removeAllViews();
        if (contentAdView == null) {
            contentAdView = new NativeContentAdView(context);
        } else {
            contentAdView.removeAllViews();
        }

        contentAdView.setNativeAd(contentAd);

        if (titleView != null) {
            contentAdView.setHeadlineView(titleView);
        }

        if (bodyView != null) {
            contentAdView.setBodyView(bodyView);
        }

        if (actionView != null) {
            contentAdView.setCallToActionView(actionView);
        }

        if (iconView != null) {
            // Here the icon field is registered as the logo view.
            contentAdView.setLogoView(iconView);
        }

        if (primaryView != null) {
            ImageView normalImageView = primaryView.getNormalImageView();
            if (normalImageView != null) {
                contentAdView.setImageView(normalImageView);
            }
        }

        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        contentAdView.addView(containerView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
        contentAdView.setVisibility(View.VISIBLE);

        addView(contentAdView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
    }

    /**
     * Returns whatever setNativeAd last stored, or null before any call.
     */
    public NativeAdData getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAdData nativeAd) {
        this.nativeAd = nativeAd;
    }

    //******************* Get code section**********************//
    @Override
    public View getAdActionView() {
        return actionView;
    }

    @Override
    public View getAdBodyView() {
        return bodyView;
    }

    @Override
    public ViewGroup getAdChoiceView() {
        return choiceView;
    }

    @Override
    public ImageView getAdIconView() {
        return iconView;
    }

    @Override
    public HSNativeAdPrimaryView getAdPrimaryView() {
        return primaryView;
    }

    @Override
    public View getAdSubTitleView() {
        return subTitleView;
    }

    @Override
    public View getAdTitleView() {
        return titleView;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }
}
