/*
 * Adapts a Google native ad, either the content kind or the app-install kind, to the shared
 * AcbNativeAd interface. The constructor fixes which kind is held in adType, and every text and
 * image getter branches on adType and returns an empty string when the matching ad is absent.
 * fillPrimaryView creates the MediaView and setClickableViews records which views may be bound.
 * createAdView then wraps the caller's view in the matching Google ad view, binding the allowed
 * container views and that MediaView. release detaches and drops the ad, the wrapper views, the
 * allowed set and the MediaView.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.crashlytics.android.c.l;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.e;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.ads.base.ContainerView.AcbContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.common.analytics.AcbAnalytics;
import net.vallara.ads.common.utils.AcbLog;

public final class AdmobNativeAd extends AcbNativeAd {
    private String logTag = "AcbLog.".concat("AcbAdmobNativeAd");
    private com.google.android.gms.ads.formats.d appInstallAd;
    /**
     * Chosen once in the constructor. Each getter tests it together with a null check on the
     * matching ad, so after release every getter returns an empty string.
     */
    private int adType;
    /**
     * Created by fillPrimaryView and bound in createAdView when the container has a primary view;
     * null before fillPrimaryView runs and after release.
     */
    private MediaView mediaView;
    private e contentAd;
    /**
     * Wrapper views built by createAdView, kept so release can detach the media view from them.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    /**
     * Views that may be bound as asset views, filled by setClickableViews; while null, every
     * non-null container view is bound.
     */
    private Set<View> allowedViews;

    /**
     * If both ads are passed, the content ad wins and the app-install ad is ignored. If both are
     * null, only an error is logged: adType keeps its int default and no ad is stored, so every
     * getter returns an empty string and isMissingRequiredViews returns false.
     */
    AdmobNativeAd(AcbPlacement acbPlacement, e contentAd, com.google.android.gms.ads.formats.d appInstallAd) {
        super(acbPlacement);
        if (contentAd != null) {
            adType = AcbNativeAd.AdType.CONTENT;
            this.contentAd = contentAd;
        } else if (appInstallAd != null) {
            adType = AcbNativeAd.AdType.APP_INSTALL;
            this.appInstallAd = appInstallAd;
        } else {
            AcbLog.error(logTag, "set null ad");
        }
    }

    public final void destroyAd() {
        doDestroy();
    }

    @Override
    public final void reset() {

    }

    @Override
    protected final void release() {
        super.release();
        // When j().b() holds and a wrapper view was built, the media view is detached and the ad
        // is rebound before k() is called. The reference is then cleared so later getters fall
        // back to empty strings.
        if (this.appInstallAd != null) {
            if (this.appInstallAd.j().b()) {
                if (this.appInstallAdView != null) {
                    this.appInstallAdView.setMediaView(null);
                    appInstallAdView.setNativeAd(appInstallAd);
                }
            }
            this.appInstallAd.k();
            this.appInstallAd = null;
        }

        // Same sequence for the content ad, using h().b() and i().
        if (this.contentAd != null) {
            if (this.contentAd.h().b()) {
                if (this.contentAdView != null) {
                    this.contentAdView.setMediaView(null);
                    contentAdView.setNativeAd(contentAd);
                }
            }
            this.contentAd.i();
            this.contentAd = null;
        }

        appInstallAdView = null;
        contentAdView = null;
        // The allowed set is emptied before its reference is dropped; with allowedViews null, a
        // later createAdView would bind every container view.
        if (allowedViews != null) {
            allowedViews.clear();
        }
        allowedViews = null;
        mediaView = null;
    }

    @Override
    public final boolean hasCustomAdView() {
        return true;
    }

    @Override
    public final String getTitle() {
        // A non-empty headline from the first read is returned at once, with no analytics call.
        String headline = getHeadline();
        // Reads the headline a second time and reports whether it became available
        if (TextUtils.isEmpty(headline)) {
            headline = getHeadline();
            if (TextUtils.isEmpty(headline)) {
                String[] eventParams = {"result", "failure"};
                AcbAnalytics.logEvent();
            } else {
                String[] eventParams = {"result", "success"};
                AcbAnalytics.logEvent();
            }
        }
        return headline;
    }

    @Override
    public final String getBody() {
        // Both kinds expose body text through d(); null becomes an empty string and any other
        // value is converted with String.valueOf.
        Object bodyText = null;
        if (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null) {
            bodyText = appInstallAd.d();
        } else if (adType == AcbNativeAd.AdType.CONTENT && contentAd != null) {
            bodyText = contentAd.d();
        }
        return bodyText == null ? "" : String.valueOf(bodyText);
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final String getIconUrl() {
        // Both kinds expose the image through e(); with no ad or no image the result is an empty
        // string.
        com.google.android.gms.ads.formats.a_2.b image = null;
        if (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null) {
            image = appInstallAd.e();
        } else if (adType == AcbNativeAd.AdType.CONTENT && contentAd != null) {
            image = contentAd.e();
        }
        if (image == null) {
            return "";
        }
        // Only Error is caught, not Exception. It is forwarded through l.f().a and the method
        // falls back to an empty string, and any Throwable from that forwarding is ignored.
        try {
            Uri imageUri = image.b();
            if (imageUri != null) {
                return imageUri.toString();
            }
        } catch (Error error) {
            try {
                l.f().a(error);
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    @Override
    public final String getImageUrl() {
        List<com.google.android.gms.ads.formats.a_2.b> imageList = null;
        if (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null) {
            imageList = appInstallAd.c();
        } else if (adType == AcbNativeAd.AdType.CONTENT && contentAd != null) {
            imageList = contentAd.c();
        }
        if (imageList == null) {
            return "";
        }
        // Returns the Uri of the first entry that is non-null and has a non-null Uri. For example,
        // with [null, image without Uri, image with Uri] the third entry wins. A null list, an
        // empty list or a list with no usable entry all give an empty string.
        if (!imageList.isEmpty()) {
            for (com.google.android.gms.ads.formats.a_2.b image : imageList) {
                if (image != null) {
                    Uri imageUri = image.b();
                    if (imageUri != null) {
                        return imageUri.toString();
                    }
                }
            }
            return "";
        } else {
            return "";
        }
    }

    @Override
    public final String getCallToAction() {
        // Same pattern through f(); null becomes an empty string.
        Object callToAction = null;
        if (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null) {
            callToAction = appInstallAd.f();
        } else if (adType == AcbNativeAd.AdType.CONTENT && contentAd != null) {
            callToAction = contentAd.f();
        }
        return callToAction == null ? "" : String.valueOf(callToAction);
    }

    @Override
    public final String getSponsor() {
        return "";
    }

    @Override
    public final void setInteractionFlags(int flags, boolean enabled, AcbNativeAd.InteractionListener listener) {
        // The excluded flag is always cleared for this ad type
        super.setInteractionFlags(flags & (excludedFlag ^ -1), enabled, listener);
    }

    @Override
    protected final void setClickableViews(View view, List<View> list) {
        // The view parameter is ignored. The list is copied into a new set, so duplicates collapse
        // and later changes to the caller's list do not affect it; a null list throws
        // NullPointerException.
        allowedViews = new HashSet<>(list);
    }

    @Override
    protected final void fillPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        // Each call replaces mediaView with a fresh MediaView, and createAdView binds whichever
        // instance was created last.
        mediaView = new MediaView(context);
        ViewParent parent = mediaView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup container = ((ViewGroup) parent);
            container.removeView(mediaView);
        }
        acbNativeAdPrimaryView.addContentView(mediaView);
    }

    @Override
    public final boolean isMissingRequiredViews(AcbContainerView container) {
        View titleView = container.getAdTitleView();
        View bodyView = container.getAdBodyView();
        View ctaView = container.getAdActionView();
        AcbNativeAdIconView iconView = container.getAdIconView();
        View bottomCTAView = container.getAdCornerView();
        ViewGroup choiceContainer = container.getAdChoiceView();

        // Because && binds tighter than ||, a missing title, body, icon or call-to-action view
        // counts only when the ad actually has that asset, while a missing corner view or choice
        // view always counts. Example: a content ad with every view but the title returns true if
        // b() is non-null and false if it is null. With no ad stored, the result is false.
        return (adType == AcbNativeAd.AdType.CONTENT && contentAd != null
                && (bottomCTAView == null || choiceContainer == null || titleView == null && contentAd.b() != null || bodyView == null && contentAd.d() != null))
                ||
                (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null
                        && (bottomCTAView == null || choiceContainer == null || titleView == null &&
                        appInstallAd.b() != null || iconView == null && appInstallAd.e() != null ||
                        ctaView == null && appInstallAd.f() != null));
    }

    @Override
    public final View createAdView(AcbContainerView container, Context context, View view) {
        // For app-install ads the debug line reports the result of j().b(); content ads log a
        // fixed message.
        if (appInstallAd != null) {
            AcbLog.debug(getClass().getName(), "AppInstallAd " + (appInstallAd.j().b() ? "has Video Content" : "does not have Video Content"));
        } else if (contentAd != null) {
            AcbLog.debug(getClass().getName(), "ContentAd does not have Video Content");
        }
        // When shouldUseDefaultView says so, the base class builds the view and none of the
        // wrapper setup below runs.
        if (shouldUseDefaultView(container)) {
            return super.createAdView(container, context, view);
        } else if (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null) {
            NativeAppInstallAdView installAdView = new NativeAppInstallAdView(context);
            // Each asset view is bound only if the container has it and it is in allowedViews, or
            // allowedViews is null.
            if (container.getAdTitleView() != null && (allowedViews == null || allowedViews.contains(container.getAdTitleView()))) {
                installAdView.setHeadlineView(container.getAdTitleView());
            }
            if (container.getAdBodyView() != null && (allowedViews == null || allowedViews.contains(container.getAdBodyView()))) {
                installAdView.setBodyView(container.getAdBodyView());
            }
            if (container.getAdActionView() != null && (allowedViews == null || allowedViews.contains(container.getAdActionView()))) {
                installAdView.setCallToActionView(container.getAdActionView());
            }
            // The icon is bound through the icon view's inner ImageView, which must also be
            // non-null.
            if (container.getAdIconView() != null && (allowedViews == null || allowedViews.contains(container.getAdIconView())) && container.getAdIconView().getImageView() != null) {
                installAdView.setIconView(container.getAdIconView().getImageView());
            }
            if (container.getAdPrimaryView() != null) {
                // mediaView is whatever fillPrimaryView last created, or null if that method has
                // not run.
                installAdView.setMediaView(mediaView);
            }
            installAdView.setNativeAd(appInstallAd);

            // The caller's view keeps its own width and height when it has layout params;
            // otherwise both become WRAP_CONTENT.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width  = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            installAdView.addView(view, width, height);

            installAdView.setVisibility(View.VISIBLE);
            // Stored so release can detach its media view.
            appInstallAdView = installAdView;
            return installAdView;
        } else if (adType == AcbNativeAd.AdType.CONTENT && contentAd != null) {

            NativeContentAdView contentAdView = new NativeContentAdView(context);

            if (container.getAdTitleView() != null && (allowedViews == null || allowedViews.contains(container.getAdTitleView()))) {
                contentAdView.setHeadlineView(container.getAdTitleView());
            }
            if (container.getAdBodyView() != null && (allowedViews == null || allowedViews.contains(container.getAdBodyView()))) {
                contentAdView.setBodyView(container.getAdBodyView());
            }
            if (container.getAdActionView() != null && (allowedViews == null || allowedViews.contains(container.getAdActionView()))) {
                contentAdView.setCallToActionView(container.getAdActionView());
            }
            if (container.getAdIconView() != null && (allowedViews == null || allowedViews.contains(container.getAdIconView())) && container.getAdIconView().getImageView() != null) {
                // Content ads bind the icon ImageView as the logo view rather than as an icon
                // view.
                contentAdView.setLogoView(container.getAdIconView().getImageView());
            }
            if (container.getAdPrimaryView() != null) {
                contentAdView.setMediaView(mediaView);
            }
            contentAdView.setNativeAd(contentAd);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            contentAdView.addView(view, width, height);

            contentAdView.setVisibility(View.VISIBLE);
            // The local variable shadows the field, so this. is needed to store the wrapper for
            // release.
            this.contentAdView = contentAdView;
            return contentAdView;
        } else {
            // Reached when adType does not match a stored ad, as when the constructor received no
            // ad.
            return super.createAdView(container, context, view);
        }
    }

    /**
     * Used by getTitle. Both kinds expose the headline through b(), and null becomes an empty
     * string.
     */
    private String getHeadline() {
        Object headline = null;
        if (adType == AcbNativeAd.AdType.APP_INSTALL && appInstallAd != null) {
            headline = appInstallAd.b();
        } else if (adType == AcbNativeAd.AdType.CONTENT && contentAd != null) {
            headline = contentAd.b();
        }
        return headline == null ? "" : String.valueOf(headline);
    }

    protected final void trackImpression() {
        recordImpression();
    }

    /**
     * Package-private, so only code in this adapter package can report a click here.
     */
    final void trackClick() {
        notifyClicked();
    }
}
