/*
 * A FrameLayout that shows a native ad inside an app-supplied layout. The app first hands in the
 * content view and its parts (title, body, icon and so on) through the setters, then calls fillAd.
 * fillAd releases any earlier ad, registers the parts as click targets with the new ad, may add a
 * corner badge, and adds the ad's wrapped version of the content as a child. The click-view list
 * and the current ad are kept between fills, so the same container can be refilled with new ads.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.adadapter.AcbAd;
import com.bravoria.adadapter.AdDisplayConfig;
import com.bravoria.adadapter.AdResources;
import com.tormerio.core.common.Logger;
import com.tormerio.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AcbNativeAdContainerView extends FrameLayout {
    protected AcbAd adData = null;
    protected View contentView = null;
    protected View titleView = null;
    protected View subTitleView = null;
    protected View bodyView = null;
    protected View actionView = null;
    protected AcbNativeAdIconView iconView = null;
    protected AcbNativeAdPrimaryView primaryView = null;
    protected ImageView cornerView = null;
    protected ViewGroup arrowView = null;
    protected ViewGroup choiceView = null;
    /**
     * Built from the part views on the first fill unless set earlier through setClickViewList,
     * then reused unchanged on later fills.
     */
    protected List<View> clickViews = null;
    private boolean cornerEnabled = true;

    public AcbNativeAdContainerView(Context context) {
        super(context);
    }

    /**
     * One corner ImageView is reused across fills; fillAd removes all children first, so re-adding
     * it never meets a view that still has this parent. addView gives it FrameLayout params, which
     * is why the cast and the gravity change work.
     */
    private void addCornerView() {
        if(cornerView == null) {
            cornerView = new ImageView(getContext());
            cornerView.setImageResource(AdResources.DrawableRes.lib_adcorner_lefttop);
        }
        addView(cornerView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutParams layoutParams = (LayoutParams) cornerView.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        cornerView.setLayoutParams(layoutParams);
    }

    /**
     * A view that already has a parent is refused and the old content kept; null is accepted and
     * makes the next fill return early.
     */
    public void setContentView(View contentView) {
        if(contentView != null && contentView.getParent() != null) {
            Logger.debug("one Container can just one content, and content view shouldn't with parent");
            return;
        }

        this.contentView = contentView;
    }

    public void fillAd(AcbAd nad){
        fillAd(nad, false);
    }

    /**
     * When asPlacement is true, the null-ad and missing-content cases return without logging
     * analytics events; the flag is also passed on to the ad when it registers click views.
     */
    public void fillAd(AcbAd nad,boolean asPlacement) {
        if(nad == null) {
            if(!asPlacement) {
                Analytics.logEvent("AcbAdNative_Viewed", "nad == null");
                Analytics.logCategoryEvent("AnalyticsPage", "AcbAdNative_Viewed", "ad_is_null", "ad_is_null", null, null, null);
            }
            return;
        }

        if(contentView == null) {
            Logger.debug("fill ad need content view");
            if(!asPlacement) {
                Analytics.logEvent("AcbAdNative_Viewed", "appContentView == null",
                        nad.getVendorConfig().getVendorName());
                Analytics.logCategoryEvent("AnalyticsPage", "AcbAdNative_Viewed",
                        nad.getVendorConfig().getVendorName(), "appContentView_is_null", null, null, null);
            }
            return;
        }

        // Detaches the content from whatever parent it got in an earlier fill, so it can be
        // wrapped and added again.
        if(contentView.getParent() != null && contentView.getParent() instanceof ViewGroup) {
            ViewGroup contentViewGroup = (ViewGroup) contentView.getParent();
            contentViewGroup.removeView(contentView);

        }

        // release the previously filled ad
        if(adData != null) {
            // Unregistering the old ad and stripping listeners from the whole content tree keeps
            // the old ad's click handlers off the reused views.
            adData.unregisterViews();
            resetView(contentView);
        }

        // save current ad
        adData =  nad;

        // Part views are gathered only once, in the order content, title, subtitle, body, action,
        // icon, primary; parts set after the first fill are not added unless setClickViewList
        // replaces the list.
        if(clickViews == null) {
            clickViews = new ArrayList<>();
            if(contentView != null) {
                clickViews.add(contentView);
            }

            if(titleView != null) {
                clickViews.add(titleView);
            }

            if(subTitleView != null) {
                clickViews.add(subTitleView);
            }

            if(bodyView != null) {
                clickViews.add(bodyView);
            }

            if(actionView != null) {
                clickViews.add(actionView);
            }

            if(iconView != null) {
                clickViews.add(iconView);
            }

            if(primaryView != null) {
                clickViews.add(primaryView);
            }

        }

        // Drops the corner and the previous wrapped content before the new ones are added.
        removeAllViews();

        if(cornerEnabled) {
            // With no display config or the POLICY setting, the ad decides through
            // isCornerAllowed; ALLSHOW always adds the corner; any other policy adds none.
            if(adData.getVendorConfig().getDisplayConfig() == null || adData.getVendorConfig().getDisplayConfig().getCornerPolicy() == AdDisplayConfig.CornerPolicy.POLICY) {
                if(adData.isCornerAllowed()) {
                    addCornerView();
                }
            } else if(adData.getVendorConfig().getDisplayConfig().getCornerPolicy() == AdDisplayConfig.CornerPolicy.ALLSHOW) {
                addCornerView();
            }
        }

        adData.registerClickViews(this, clickViews,asPlacement);

        // The wrapper is sized from the content's own layout params when present, for example
        // width MATCH_PARENT and height 200 px, and falls back to WRAP_CONTENT on both sides when
        // the content has none.
        ViewGroup.LayoutParams lpContent = contentView.getLayoutParams();
        View view = adData.wrapContentView(this, getContext(), contentView);
        addView(view,lpContent ==null ? LayoutParams.WRAP_CONTENT : lpContent.width,lpContent ==null ? LayoutParams.WRAP_CONTENT : lpContent.height);

        // The corner is added before the content, so it is raised to stay drawn on top.
        if(cornerView != null) {
            cornerView.bringToFront();
        }
    }

    /**
     * Clears the listener and clickability on the view and, depth-first, on every descendant.
     */
    public void resetView(View v) {
        if(v == null) {
            return;
        }

        v.setOnClickListener(null);
        v.setClickable(false);

        if(v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for(int i=0;i<vg.getChildCount();i++) {
                resetView(vg.getChildAt(i));
            }
        }
    }

    public View getAdActionView() {
        return actionView;
    }

    public ViewGroup getAdArrowView() {
        return arrowView;
    }

    public View getAdBodyView() {
        return bodyView;
    }

    public ViewGroup getAdChoiceView() {
        return choiceView;
    }

    public View getAdCornerView() {
        return cornerView;
    }

    public AcbNativeAdIconView getAdIconView() {
        return iconView;
    }

    public AcbNativeAdPrimaryView getAdPrimaryView() {
        return primaryView;
    }

    public View getAdSubTitleView() {
        return subTitleView;
    }

    public View getAdTitleView() {
        return titleView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Setters only store the reference and take effect at the next fillAd; a part becomes a click
     * target only if it is set before the click list is first built.
     */
    public void setAdActionView(View mActionView) {
        actionView = mActionView;
    }

    public void setAdArrowView(ViewGroup mArrowView) {
        arrowView = mArrowView;
    }

    public void setAdBodyView(TextView mBodyView) {
        bodyView = mBodyView;
    }

    public void setAdChoiceView(ViewGroup mChoiceView) {
        choiceView = mChoiceView;
    }

    public void setAdIconView(AcbNativeAdIconView mIconView) {
        iconView = mIconView;
    }

    public void setAdPrimaryView(AcbNativeAdPrimaryView mPrimaryView) {
        primaryView = mPrimaryView;
    }

    public void setAdSubTitleView(TextView mSubTitleView) {
        subTitleView = mSubTitleView;
    }

    public void setAdTitleView(TextView mTitleView) {
        titleView = mTitleView;
    }

    /**
     * The list is kept by reference and null entries are removed from it in place, so the caller's
     * list changes too; passing null leaves the list unset, and the next fill rebuilds it from the
     * part views.
     */
    public void setClickViewList(List<View> mclickViews) {
        clickViews = mclickViews;
        if(clickViews != null) {
            for(Iterator<View> it = clickViews.iterator();it.hasNext();) {
                View next = it.next();
                if(next == null) {
                    it.remove();
                }
            }

        }

    }
}
