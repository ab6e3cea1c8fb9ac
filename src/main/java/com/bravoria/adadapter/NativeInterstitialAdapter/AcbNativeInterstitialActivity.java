/*
 * Full-screen activity that shows a native interstitial ad handed to it through a static field.
 * onCreate inflates a title-less layout, finds the LinearLayout container and calls populateView.
 * populateView wires clicks back to the ad, builds the ad view for the configured style and
 * reports the ad as displayed. finish reports the ad as closed, and onDestroy clears the static
 * reference.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravoria.adadapter.AdDisplay;
import com.bravoria.adadapter.AdItem;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.InterstitialViewFactory;
import com.bravoria.adadapter.R;
import com.tormerio.app.framework.activity.HSActivity;

public class AcbNativeInterstitialActivity extends HSActivity {

    private LinearLayout container;

    /**
     * This field is static and package-private, so the ad in this package sets it before the
     * activity starts. onDestroy clears it, and every use here first checks for null.
     */
    static AcbNativeInterstitialAd interstitialAd;


    /**
     * Returns quietly when there is no ad or no AdDisplay, leaving the container empty.
     */
    private void populateView() {
        if (interstitialAd == null) {
            return;
        }
        AdDisplay adDisplay = interstitialAd.getAdDisplay();

        if (adDisplay == null) {
            return;
        }

        adDisplay.setDisplayListener(new AdDisplay.DisplayListener() {
            @Override
            public void onAdClicked(AdItem adItem) {
                interstitialAd.notifyClicked();
            }
        });
        // Clearing the container first means only the newly built ad view is shown.
        container.removeAllViews();

        String viewStyle = interstitialAd.getAdConfig().getViewStyle();
        // The style name from the ad config selects the layout through ViewStyle.fromName.
        View aview = InterstitialViewFactory.createView(this, container, InterstitialViewFactory.ViewStyle.fromName(viewStyle), interstitialAd);
        container.addView(aview);

        //在广告View添加进容器中时，调用view display

        interstitialAd.notifyDisplayed();

    }


    @Override
    public void finish() {
        // Close is reported from finish, and only while the static ad is still set.
        if (interstitialAd != null) {
            interstitialAd.notifyClosed();
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_native_interstitial_ads);

        container = (LinearLayout) findViewById(R.id.root_view);

        populateView();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field drops the static reference, so the ad is not kept after the activity
        // is gone.
        interstitialAd = null;

        super.onDestroy();
    }
}
