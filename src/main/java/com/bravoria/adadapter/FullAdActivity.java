/*
 * Full-screen activity that shows one ad, handed in through the static pendingAd field by code in
 * the same package. onCreate takes and clears that field and builds the ad's view inside the root
 * layout through AdViewFactory. It also logs view and click analytics events, and a click or the
 * close button finishes the activity. onDestroy fires the ad's display callback, then releases and
 * destroys the ad.
 */
package com.bravoria.adadapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravoria.adadapter.view.AdViewFactory;
import com.tormerio.base.util.Logger;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.activity.HSActivity;

public class FullAdActivity extends HSActivity {

    // Ad handed over to the next activity instance, taken in onCreate.
    static AcbAd pendingAd;
    // Ad shown by this activity.
    private AcbAd currentAd;

    private LinearLayout contentLayout;


    protected void showAd() {
        if (currentAd != null) {
            contentLayout.removeAllViews();
            View contentView = AdViewFactory.createAdView(this, contentLayout, currentAd);
            contentLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("FullAdActivity", this + " onCreate");

        // Clearing the static field at once ties the ad to this one instance; a later launch with
        // no new pendingAd shows an empty page.
        currentAd = pendingAd;
        pendingAd = null;


        // Must come before setContentView, because the platform rejects window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(AdResources.layout.activity_native_full_ads);
        contentLayout = (LinearLayout) findViewById(AdResources.id.root_view);

        findViewById(AdResources.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullAdActivity.this.finish();
            }
        });

        if (currentAd != null) {
            // Replaces any click listener the ad had: the new one logs the adapter name and uiTag,
            // then closes the page.
            currentAd.setClickListener(new AcbAd.AcbAdClickListener() {
                @Override
                public void onAdClicked(AcbBaseAd ad) {
                    /* Call Event */
                    Analytics.logEvent("AcbAdNative_Tier2Page_Clicked",
                            "pageClicked_adapter", ad.getAdapter().getConfig().getName(), "pageClicked_ui_tag", ad.uiTag);

                    FullAdActivity.this.finish();
                }
            });
            // showAd needs contentLayout, so it runs only after the layout has been inflated and
            // looked up above.
            showAd();

            /* Call Event */
            Analytics.logEvent("AcbAdNative_Tier2Page_Viewed",
                    "clickToPage_adapter", currentAd.getAdapter().getConfig().getName(), "clickToPage_ui_tag", currentAd.uiTag);
        }
    }


    @Override
    protected void onDestroy() {
        Logger.debug("FullAdActivity", this + " onDestory");
        if (currentAd != null) {
            // The display callback fires when the page is destroyed, not when the ad first
            // appears.
            if (currentAd.getDisplayCallback() != null) {
                currentAd.getDisplayCallback().onDisplayed(currentAd);
            }
            // Release runs before destroy, and the field is cleared afterwards.
            currentAd.release();
            currentAd.destroy();

            currentAd = null;
        }
        super.onDestroy();
    }

}
