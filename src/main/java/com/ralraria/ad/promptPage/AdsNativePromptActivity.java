/*
 * Shows a native ad on its own full-screen page, with the ad and a map of extras handed in through
 * static setters before the activity starts. onCreate takes the ad network from the "adType" extra
 * and builds the ad view through NativeAdViewFactory in the layout variant named by the
 * "promptPageViewType" extra. It also logs a shown event, then a display-long event after five
 * seconds. Closing the page cancels that pending event and logs a closed event, and back presses
 * are logged as well.
 */
package com.ralraria.ad.promptPage;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralraria.ad.AdEventTracker;
import com.ralraria.ad.AdNetwork;
import com.ralraria.ad.AdResources;
import com.tormerio.commons.utils.ConfigUtils;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.NativeAd;

import java.util.Map;

public class AdsNativePromptActivity extends HSActivity {

    /**
     * Shared by every instance and filled by setExtras and setNativeAd; onCreate reads extras
     * without a null check, so setExtras must run before the page is launched.
     */
    private static Map<String, Object> extras;
    private static NativeAd nativeAd;
    private LinearLayout container;
    private AdNetwork adType;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AdResources.LayoutRes.activity_ads_prompt_page);

        handler = new Handler();
        // adType is resolved once here and reused by every logged event on this page.
        adType = AdNetwork.fromValue(extras.get("adType"));
        container = (LinearLayout) findViewById(AdResources.IdRes.root_view);
        showAd();
        reportShown();
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics releases the ad once the page closes, so the next launch needs both
        // setters called again. A page recreated after a configuration change keeps them.
        if (isFinishing()) {
            nativeAd = null;
            extras = null;
        }
        // Drops the delayed display-long event, so a page closed within five seconds never logs
        // it.
        handler.removeCallbacksAndMessages(null);
        reportClosed();
        super.onDestroy();
    }

    private void showAd() {
        // Without an ad, the container from the inflated layout is left as it is.
        if (nativeAd != null) {
            container.removeAllViews();
            String layoutTypeStr = ConfigUtils.getString(extras, "", new String[]{"promptPageViewType"});
            HSNativeAdContainerView adContainerView = NativeAdViewFactory.createView(
                    AdsNativePromptActivity.this,
                    container,
                    NativeAdViewFactory.LayoutType.fromString(layoutTypeStr),
                    nativeAd);
            container.addView(adContainerView);
        }
    }

    public static void setNativeAd(NativeAd nativeAd) {
        AdsNativePromptActivity.nativeAd = nativeAd;
    }

    public static void setExtras(Map<String, Object> extras) {
        AdsNativePromptActivity.extras = extras;
    }

    private void reportShown() {
        AdEventTracker.logEvent("PromptPage_Shown", adType, null);
        // Fires 5000 ms after onCreate unless onDestroy removed it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdEventTracker.logEvent("PromptPage_DisplayLong", adType, null);
            }
        }, 5000);
    }

    private void reportClosed() {
        AdEventTracker.logEvent("PromptPage_Closed", adType, null);
    }

    private void reportBackClick() {
        AdEventTracker.logEvent("PromptPage_Click_Back", adType, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportBackClick();
    }
}
