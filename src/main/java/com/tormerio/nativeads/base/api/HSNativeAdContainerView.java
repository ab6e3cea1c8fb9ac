package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a layout view and the parts of it that show the native ad.
 */
public class HSNativeAdContainerView extends FrameLayout {

    /**
     * The caller's layout. Subclasses move it into an ad holder view rather than adding it
     * directly.
     */
    protected View containerView;

    /**
     * ad title view  : TextView or others
     */
    protected View titleView;

    /**
     * ad subtitle view : TextView or others
     */
    protected View subTitleView;

    /**
     * ad body view : TextView or others
     */
    protected View bodyView;

    /**
     * ad action view : TextView Or Button or others
     */
    protected View actionView;

    /**
     * ad choice view container
     */
    protected ViewGroup choiceView;

    /**
     * ad icon view : ImageView
     */
    protected ImageView iconView;

    /***
     * ad primary view: shows a MediaView, a VideoView or a normal ImageView.
     */
    protected HSNativeAdPrimaryView primaryView;

    /**
     * All part views start as null and are set only through the setters below. The shown consumers
     * treat null as "part not present".
     */
    public HSNativeAdContainerView(Context context, View containerView) {
        super(context);
        this.containerView = containerView;
    }

    public View getAdActionView() {
        return actionView;
    }

    public View getAdBodyView() {
        return bodyView;
    }

    public ViewGroup getAdChoiceView() {
        return choiceView;
    }

    public ImageView getAdIconView() {
        return iconView;
    }

    public HSNativeAdPrimaryView getAdPrimaryView() {
        return primaryView;
    }

    public View getAdSubTitleView() {
        return subTitleView;
    }

    public View getAdTitleView() {
        return titleView;
    }

    public View getContainerView() {
        return containerView;
    }

    public void setAdActionView(View actionView) {
        this.actionView = actionView;
    }

    /**
     * Body, subtitle and title setters accept only a TextView, although the fields are typed View.
     * The action view may be any View.
     */
    public void setAdBodyView(TextView bodyView) {
        this.bodyView = bodyView;
    }

    public void setAdChoiceView(ViewGroup choiceView) {
        this.choiceView = choiceView;
    }

    public void setAdIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setAdPrimaryView(HSNativeAdPrimaryView primaryView) {
        this.primaryView = primaryView;
    }

    public void setAdSubTitleView(TextView subTitleView) {
        this.subTitleView = subTitleView;
    }

    public void setAdTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
