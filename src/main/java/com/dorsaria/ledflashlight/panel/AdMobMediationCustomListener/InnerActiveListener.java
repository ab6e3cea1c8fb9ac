/*
 * Bridges an Inneractive banner into AdMob custom-event mediation. requestBannerAd builds an
 * InneractiveAd and attaches it to the activity's root_view RelativeLayout so it can load.
 * Inneractive callbacks are then turned into CustomEventBannerListener calls. The fields adView
 * and mllayout are shared between the request path and the removal helpers, which take the view
 * out of its parent before it is handed to AdMob or replaced by a new one. destroy removes the
 * view and drops the callback object, and a new request first tears down any earlier adView.
 */
package com.dorsaria.ledflashlight.panel.AdMobMediationCustomListener;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.tormerio.a.d;
import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;
import com.dorsaria.a.a;
import com.dorsaria.ledflashlight.panel.R;

import java.util.Hashtable;

public class InnerActiveListener implements CustomEventBanner {
    static String IA_LOG = "inneractive";
    InneractiveAd adView;
    private InneractiveAdListener mListener;
    private RelativeLayout mllayout;

    /**
     * Takes adView out of whatever ViewGroup currently holds it; it does nothing when adView is
     * null or has no parent, so several callbacks can call it in turn.
     */
    final void removeSelfFromHierarchy() {

        if (null != adView) {

            if (null != adView.getParent()) {
                Log.d(IA_LOG, "removeSelfFromHierarchy");
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

        }
    }

    /**
     * Removes the view through iaDestroy, which requestBannerAd also calls before it replaces
     * adView.
     */
    @Override
    public void destroy() {
        Log.d(IA_LOG, "destroy");
        iaDestroy();
        // Dropped after the view is gone; the next requestBannerAd builds a new callback object.
        mListener = null;
    }
    /**
     * Removes from mllayout the first child that is an InneractiveAd, found by scanning the
     * children, and only while adView's parent is still mllayout; in every case it ends with
     * adView set to null.
     */
    public void iaDestroy(){

        Log.d(IA_LOG, "iaDestroy");
        if(null != adView){
            Log.d(IA_LOG, "InnerActiveListener.destroy : adView.getParent()="+adView.getParent());
            // If adView was already moved elsewhere, for example detached in onIaAdReceived and
            // then given to AdMob, its parent is no longer mllayout and nothing is removed here.
            if(mllayout == adView.getParent() && mllayout != null) {
                int jCount = mllayout.getChildCount();
                int i = 0, j = -1;

                for(i  = 0; i < jCount; i++){

                    if (mllayout.getChildAt(i) instanceof InneractiveAd) {
                        Log.d(IA_LOG, "InneractiveAdListener.destroy : an adView was found");
                        j = i;
                        break;
                    }
                }

                mllayout.removeViewAt(j);
                Log.d(IA_LOG, "InneractiveAdListener.destroy : removed the adView from hierarchy!");

            }
        }

        // Cleared whatever happened above, so a later request always creates a fresh view.
        adView = null;

    }



    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
                                String label, String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Object customEventExtra){
        // The whole request is skipped while a.H is null, and then listener receives no callback
        // at all.
        if (a.H != null) {
            d.a().a("InneractiveAd_Request");
            mListener = new InneractiveAdListener() {
                @Override
                public void onIaAdClicked(){
                    Log.d(IA_LOG, "onIaAdClicked");
                    d.a().a("InneractiveAd_Clicked");
                    // A click is reported to AdMob as three events in order: click, full-screen
                    // presentation and leaving the application.
                    listener.onClick();
                    listener.onPresentScreen();
                    listener.onLeaveApplication();
                }
                @Override
                public void onIaAdExpand(){

                    Log.d(IA_LOG, "onIaAdExpand");
                    listener.onPresentScreen();
                }

                @Override
                public void onIaAdExpandClosed(){
                    Log.d(IA_LOG, "onIaAdExpandClosed");
                    removeSelfFromHierarchy();

                }

                @Override
                public void onIaAdFailed(){
                    Log.d(IA_LOG, "onIaAdFailed");
                    d.a().a("InneractiveAd_Failed");
                    listener.onFailedToReceiveAd();
                }

                @Override
                public void onIaAdReceived(){
                    Log.d(IA_LOG, "onIaAdReceived");
                    d.a().a("InneracitveAd_Received");
                    // Detached first because an Android view can belong to only one ViewGroup, so
                    // AdMob gets adView without a parent.
                    removeSelfFromHierarchy();
                    listener.onReceivedAd(adView);
                }

                @Override
                public void onIaAdResize(){
                    Log.d(IA_LOG, "onIaAdResize");
                }
                @Override
                public void onIaAdResizeClosed(){
                    Log.d(IA_LOG, "onIaAdResizeClosed");
                    removeSelfFromHierarchy();
                }

                @Override
                public void onIaDefaultAdReceived(){
                    Log.d(IA_LOG, "onIaDefaultAdReceived");
                    // A default ad is reported to AdMob as a failure once the view has been
                    // detached.
                    removeSelfFromHierarchy();
                    listener.onFailedToReceiveAd();
                }
                @Override
                public void onIaDismissScreen(){
                    Log.d(IA_LOG, "onIaDismissScreen");
                    listener.onDismissScreen();
                }
            };

            Hashtable<InneractiveAd.IaOptionalParams, String> optionalParams = new Hashtable<InneractiveAd.IaOptionalParams, String>();
            optionalParams.put(InneractiveAd.IaOptionalParams.Key_Keywords, "flashlight,ads");

            // Any earlier view is torn down before the field is overwritten, so this object leaves
            // at most one InneractiveAd in root_view.
            if(null != adView){
                iaDestroy();
            }
            adView =
                    new InneractiveAd(activity, a.H, InneractiveAd.IaAdType.Banner, 300, optionalParams, mListener);
            // The ad is placed in the live layout at wrap-content size so it can load; the cast
            // requires root_view to be a RelativeLayout, and mllayout is kept so iaDestroy can
            // later compare it with the view's parent.
            mllayout = (RelativeLayout) activity.getWindow().getDecorView().findViewById(R.id.root_view);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mllayout.addView(adView, param);
        }
    }
}
