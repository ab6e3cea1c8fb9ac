/*
 * Runs a fallback chain of ad networks for full-screen and inline banner ads. Static lists of
 * network keys give the order to try, either chosen by language on the first initAds or replaced
 * by updateAdsConfig, while per-instance indices track the next network to try. Each SDK failure
 * callback calls the matching chooser again, which moves to the next key until the list runs out.
 * Static timestamps throttle interstitials and banner refreshes across all instances. initAds must
 * run before showing anything, because it configures the SDKs, creates the StartApp ad and
 * listeners, and finds the banner container.
 */
package com.dorsaria.ledflashlight;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.dorsaria.ledflashlight.panel.R;
import com.zcoup.base.callback.AdEventListener;
import com.zcoup.base.core.ZCNative;
import com.zcoup.base.core.ZcoupSDK;
import com.zcoup.base.enums.AdSize;
import com.zcoup.base.utils.HttpRequester;
import com.zcoup.base.vo.AdsVO;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdController {
    private String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";
    private String AD_COLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    private String AD_COLONY_INTERSTITIAL_ID = "YOUR_ADCOLONY_INTERSTITIAL_ZONE_ID";
    private String AD_COLONY_BANNER_ID = "YOUR_ADCOLONY_BANNER_ZONE_ID";
    private String CLOUDMOBI_INTERSTITIAL_ID = "YOUR_CLOUDMOBI_INTERSTITIAL_ID";
    private String CLOUDMOBI_BANNER_ID = "YOUR_CLOUDMOBI_BANNER_ID";

    private boolean isSplash = true;
    Activity activity;
    String LANG = "us";

    /**
     * Shared by all instances, this stays null until the first initAds call and holds keys such as
     * "ADCOLONY", "STARTAPP" or "CLOUDMOBI".
     */
    public static List<String> NETWORK_FLOW;

    /**
     * Holds the cached size of NETWORK_FLOW, which initAds and updateAdsConfig recompute whenever
     * the list is replaced so the chooser's bound check matches the list.
     */
    public static int NETWORK_COUNT;
    /**
     * Points at the next key in NETWORK_FLOW; displayFullScreenAd resets it to 0 for each new
     * attempt, and each try increments it.
     */
    private int currentInterstitialAdNetwork = 0;
    private int currentBannerAdNetwork=0;

    public static List<String> BANNERS_NETWORK_FLOW;
    public static int BANNERS_NETWORK_COUNT;

    /**
     * When false, initAds disables the StartApp splash ad.
     */
    public static boolean STARTAPP_SPLASH = false;

    /**
     * Acts as the master switch checked by showBanners, refreshBanner and displayFullScreenAd, and
     * updateAdsConfig sets it.
     */
    public static boolean ADS_SHOWING_ON = true;
    /**
     * The minimum gap in seconds between interstitials is measured from this time. For example,
     * with a delay of 40, a call 25 s after the last stamp is ignored and one at 40 s goes ahead.
     */
    public static Date lastTimeInterstitial;
    public static int DELAY_BETWENN_ADS_SECONDS = 40;

    /**
     * The banner waterfall restarts once DELAY_BANNER_REFRESH seconds have passed since this time.
     */
    public static Date lastTimeBannerRefresh;
    public static int DELAY_BANNER_REFRESH = 30;

    private StartAppAd startAppAd;
    private StartAppListener startAppListener;
    private StartAppAdEventListener startAppAdEventListener;
    private AdColonyFullScreenListener adColonyFullScreennListener;

    Banner startAppBanner;
    RelativeLayout  sdkXInlineBannerLayout;

    /**
     * When true, the next interstitial attempt also restarts the banner chain from its first
     * network and clears the flag.
     */
    private boolean bannerClosed=false;
    private int  screenWidth=0;

    /**
     * Stores the screen width in density-independent units, for example 1080 px at density 3.0
     * gives 360. Any exception is swallowed and leaves the width at 0.
     */
    private void setScreenWidth(){
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = activity.getResources().getDisplayMetrics().density;
            screenWidth = (int) (displayMetrics.widthPixels / density);
        } catch (Exception e){
        }
    }

    /**
     * On success the returned view replaces whatever banner the container held; on no fill the
     * chain moves on to the next banner network.
     */
    AdColonyAdViewListener adColonyInlineBannerListener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView ad) {

            Log.e("testad","ADCOLONY Inline Banner load succesfull.");
            sdkXInlineBannerLayout.removeAllViews();
            sdkXInlineBannerLayout.addView(ad);

        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.e("testad", "ADCOLONY Banner Inline load failed");
            chooseAndDisplayInlineBanner();
            super.onRequestNotFilled(zone);
        }
    };

    /**
     * Only stores the activity; no SDK work happens until initAds.
     */
    public AdController(Activity appActivity){
        this.activity=appActivity;
    }

    /**
     * Sets up shared state and the SDKs, optionally starts banners, and seeds the static
     * timestamps if they are still unset.
     */
    public void initAds(boolean showBannersOnInit){

        LANG = AdUtil.getLanguage(this.activity.getApplicationContext());
        // Only the first initialisation picks the language-based lists; later instances reuse them
        // even if the language has changed.
        if(NETWORK_FLOW==null){
            NETWORK_FLOW = AdUtil.chooseAdNetworkByLang(LANG);
            NETWORK_COUNT = NETWORK_FLOW.size();
        }

        if(BANNERS_NETWORK_FLOW==null) {
            BANNERS_NETWORK_FLOW = AdUtil.chooseBannersAdNetworkByLang(LANG);
            BANNERS_NETWORK_COUNT =BANNERS_NETWORK_FLOW.size();
        }

        setScreenWidth();


        Log.e("testad", "Network FLOW:");
        for(String network:NETWORK_FLOW){
            Log.e("testad",network);
        }

        Log.e("testad", "Banners Network FLOW:");
        for(String network:BANNERS_NETWORK_FLOW){
            Log.e("testad",network);
        }
        Log.e("testad", "LANG: " + LANG);


        // Passes a GDPR consent string and marks GDPR as required before AdColony is configured
        // with the app and zone IDs.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setGDPRConsentString("1").setGDPRRequired(true);

        AdColony.configure(activity, appOptions, AD_COLONY_APP_ID, AD_COLONY_INTERSTITIAL_ID, AD_COLONY_BANNER_ID);
        adColonyFullScreennListener = new AdColonyFullScreenListener();

        StartAppSDK.init(activity, STARTAPP_APP_ID, true);
        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true);
        if(!STARTAPP_SPLASH){
            StartAppAd.disableSplash();
        }

        startAppAd = new StartAppAd(activity);
        startAppListener = new StartAppListener();
        startAppAdEventListener = new StartAppAdEventListener();


        ZcoupSDK.initialize(activity, CLOUDMOBI_INTERSTITIAL_ID);

        ZcoupSDK.uploadConsent(activity, true, "GDPR", new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] result) {
                // don't need any code here
            }

            @Override
            public void onGetDataFailed(String errorMsg) {
                // don't need any code here
            }
        });


        ZcoupSDK.setSchema(true);

        // This returns null unless the activity's content view with inlineBannerLayout is already
        // set, and every banner callback adds its view to this layout.
        sdkXInlineBannerLayout = (RelativeLayout)activity.findViewById(R.id.inlineBannerLayout);


        if(showBannersOnInit)
            showBanners();

        // Backdating by one hour makes the first displayFullScreenAd pass the delay check (3600 s
        // ≥ 40 s) so an ad can show right away.
        if(lastTimeInterstitial==null){
            lastTimeInterstitial = new Date(System.currentTimeMillis()-60*60*1000);
        }

        // Starting the refresh clock now means the first banner refresh waits a full
        // DELAY_BANNER_REFRESH after the first init.
        if(AdController.lastTimeBannerRefresh==null){
            AdController.lastTimeBannerRefresh = new Date();
        }

    }

    /**
     * Creates a fresh StartApp banner and starts the banner chain from the current index, which is
     * 0 on a new instance.
     */
    public void showBanners(){

        if(AdController.ADS_SHOWING_ON){
            Log.e("testads", "showing banners");
            initializeBanners();
            chooseAndDisplayInlineBanner();
        }
        else {
            Log.e("testads", "banners are off");
        }

    }

    public void initializeBanners(){
        startAppBanner = new Banner(activity);
    }

    /**
     * Restarts the banner chain from its first network once the delay has passed. For example,
     * with a delay of 30, a call 35 s after the last refresh reloads and resets the clock, while a
     * call at 20 s does nothing.
     */
    public void refreshBanner(){
        if(AdController.ADS_SHOWING_ON){
            if(AdController.lastTimeBannerRefresh != null){
                Date now = new Date();
                long dateDiff = now.getTime()-AdController.lastTimeBannerRefresh.getTime();
                long diff = TimeUnit.MILLISECONDS.toSeconds(dateDiff);

                Log.e("testad", "BANNER AD, DIFF: "+diff);

                if(diff>=AdController.DELAY_BANNER_REFRESH){
                    currentBannerAdNetwork = 0;
                    initializeBanners();
                    chooseAndDisplayInlineBanner();

                    AdController.lastTimeBannerRefresh = new Date();

                }
            }
        }
    }
    /**
     * Callers must pass non-null lists. An empty list or a non-positive delay keeps the current
     * value, but the counts are recomputed in every case, so NETWORK_FLOW and BANNERS_NETWORK_FLOW
     * must already be set when an empty list is passed. adsOn is applied unconditionally.
     */
    public void updateAdsConfig(List<String> nfl, List<String> bnfl, int interstitialDelay, int bannersDelay, boolean adsOn){

        if(nfl.size()>0)
            NETWORK_FLOW = nfl;
        NETWORK_COUNT = NETWORK_FLOW.size();

        if(bnfl.size()>0)
            BANNERS_NETWORK_FLOW = bnfl;
        BANNERS_NETWORK_COUNT = BANNERS_NETWORK_FLOW.size();

        if(interstitialDelay>0)
            DELAY_BETWENN_ADS_SECONDS = interstitialDelay;
        if(bannersDelay>0)
            DELAY_BANNER_REFRESH = bannersDelay;

        Log.e("testads", "New network FLOW:");
        for(String network:NETWORK_FLOW){
            Log.e("testads",network);
        }

        Log.e("testads", "New banners network FLOW:");
        for(String network:BANNERS_NETWORK_FLOW){
            Log.e("testads",network);
        }

        Log.e("testads", "New Interstitial Delay: " + DELAY_BETWENN_ADS_SECONDS);
        Log.e("testads", "New Banners Delay: " + DELAY_BANNER_REFRESH);

        ADS_SHOWING_ON = adsOn;

        Log.e("testads", "Are ads on ? : " + ADS_SHOWING_ON);

    }

    public void setOffSplashAd(){
        Log.e("testad", "STARTAPP FALSE");
        isSplash=false;
    }

    public void setOnSplashAd(){
        Log.e("testad", "STARTAPP TRUE");
        isSplash=true;
    }


    /**
     * Checks the on-switch and the static delay, then starts the interstitial chain from its first
     * network and also triggers a banner refresh check. Exceptions are swallowed so a failing SDK
     * call never reaches the caller.
     */
    public void displayFullScreenAd() {

        try {

            if (!ADS_SHOWING_ON) {
                return;
            }

            Date now = new Date();

            if (lastTimeInterstitial != null) {
                long dateDiff = now.getTime() - lastTimeInterstitial.getTime();
                long diff = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
                Log.e("testad", "TRY SHOW AD, DIFF: " + diff);
                if(diff>=DELAY_BETWENN_ADS_SECONDS){
                    currentInterstitialAdNetwork = 0;
                    // Stamping the time before the asynchronous load starts throttles repeated
                    // calls that arrive while the ad is still loading.
                    lastTimeInterstitial = new Date();
                    chooseAndDisplayInterstitial();
                    refreshBanner();
                }
            }
            else {
                // first interstitial display
                Log.e("testad", "JUST SHOW AD");
                currentInterstitialAdNetwork = 0;
                lastTimeInterstitial = new Date();
                chooseAndDisplayInterstitial();
            }
        }
        catch (Exception e){
        }

    }

    /**
     * Takes the next network key and advances the index before dispatching, so a failure callback
     * that calls this again tries the following network. A key that matches no case starts no
     * request, so no callback continues the chain.
     */
    private void chooseAndDisplayInterstitial() {

        if (currentInterstitialAdNetwork < NETWORK_COUNT) {
            Log.e("testad", "WYSWIETLAM REKLAME: " + NETWORK_FLOW.get(currentInterstitialAdNetwork));

            String network = NETWORK_FLOW.get(currentInterstitialAdNetwork++);

            switch (network) {

                case "ADCOLONY":
                    displayAdColonyInterstitial();
                    break;
                case "STARTAPP":
                    displayStartAppFullScreen();
                    break;
                case "CLOUDMOBI":
                    displayCloudmobiInterstitial();
                    break;
            }

            if (bannerClosed) {
                currentBannerAdNetwork = 0;
                chooseAndDisplayInlineBanner();
                bannerClosed = false;
            }
        }
        else {
            Log.e("testads", "NO ADS SETTING DATA");
            // Once every network has been tried, the timestamp is backdated a day (86400 s ≥ any
            // usual delay) so the next displayFullScreenAd call is not throttled.
            lastTimeInterstitial = new Date(System.currentTimeMillis()-24*60*60*1000);
        }
    }


    /**
     * Works like the interstitial chooser for banners. When the list is exhausted the index resets
     * without another try; for example, with [STARTAPP, ADCOLONY] both failing, the index reaches
     * 2 and resets to 0, and no banner is shown.
     */
    private void chooseAndDisplayInlineBanner(){
        if (currentBannerAdNetwork < BANNERS_NETWORK_COUNT) {
            String network = BANNERS_NETWORK_FLOW.get(currentBannerAdNetwork++);

            switch (network){
                case "ADCOLONY":
                    displayInlineBannerAdColony();
                    break;
                case "STARTAPP":
                    displayInlineBannerStartApp();
                    break;
                case "CLOUDMOBI":
                    displayInlineCloudmobiBanner();
                    break;

            }

        }
        else{
            currentBannerAdNetwork = 0;
        }
    }


    /**
     * Synchronous exceptions fall through to the next network here, while load failures arrive
     * through the event listener.
     */
    public void displayStartAppFullScreen() {

        try {
            Log.e("testad", "Loading StartApp FullScreen AD");
            startAppAd.loadAd(startAppAdEventListener);
        }
        catch (Exception e){
            chooseAndDisplayInterstitial();
        }
    }
    public void displayAdColonyInterstitial() {
        try {
            Log.e("testad", "Loading AdColony FullScreen AD");
            AdColony.requestInterstitial(AD_COLONY_INTERSTITIAL_ID, adColonyFullScreennListener);
        }
        catch (Exception e){
            chooseAndDisplayInterstitial();
        }
    }

    public void displayCloudmobiInterstitial(){
        try {
            Log.e("testad", "Loading CloudMobi FullScreen AD");
            ZcoupSDK.preloadInterstitialAd(activity, CLOUDMOBI_INTERSTITIAL_ID, new CloudMobiInterstitialListener());
        }
        catch (Exception e){
            chooseAndDisplayInterstitial();
        }
    }

    public void  displayInlineCloudmobiBanner() {
        Log.e("test", "Loading Cloudmobi Banner");
        // Get a View containing ads according to the placement ID and size.
        ZcoupSDK.getBannerAd(activity, CLOUDMOBI_BANNER_ID, AdSize.AD_SIZE_320X50, new CloudmobiBannerListener());
    }
    /**
     * startAppBanner must already exist from initializeBanners; a new listener is attached before
     * each 320x50 load.
     */
    public void displayInlineBannerStartApp(){

        startAppBanner.setBannerListener(new StartAppInlineBannerListener());
        startAppBanner.loadAd(320,50);

    }


    public void displayInlineBannerAdColony() {
        AdColony.requestAdView(AD_COLONY_BANNER_ID, adColonyInlineBannerListener, AdColonyAdSize.BANNER);
    }

    /**
     * Passed to showAd; every display event restamps the interstitial clock so the delay counts
     * from the latest visible event. A failed display moves the chain on.
     */
    class StartAppListener implements AdDisplayListener {

        @Override
        public void adHidden(Ad ad) {
            AdController.lastTimeInterstitial = new Date();
            Log.e("testad", "startApp adHidden");
        }

        @Override
        public void adDisplayed(Ad ad) {
            Log.e("testad", "show Ad StartApp");
            AdController.lastTimeInterstitial = new Date();
        }

        @Override
        public void adClicked(Ad ad) {
            AdController.lastTimeInterstitial = new Date();
            Log.e("testad", "startApp adClicked");

        }

        @Override
        public void adNotDisplayed(Ad ad) {
            Log.e("testad", "startApp AD not displayed => try to run next network");
            chooseAndDisplayInterstitial();

        }
    }

    /**
     * A filled request is shown immediately; a no-fill continues the interstitial chain with the
     * next network.
     */
    class AdColonyFullScreenListener extends AdColonyInterstitialListener {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            Log.e("testads", "ADCOLONY Interstitial Loaded Successful");
            ad.show();
            AdController.lastTimeInterstitial = new Date();
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.e("testads", "AdColony Failed ");
            chooseAndDisplayInterstitial();

            super.onRequestNotFilled(zone);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            AdController.lastTimeInterstitial = new Date();
            super.onOpened(ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            AdController.lastTimeInterstitial = new Date();
            super.onClicked(ad);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            AdController.lastTimeInterstitial = new Date();
            super.onClosed(ad);
        }
    }

    /**
     * Receives the StartApp load result. It shows the ad only if the ad object exists and reports
     * ready, and otherwise tries the next network.
     */
    class StartAppAdEventListener implements com.startapp.sdk.adsbase.adlisteners.AdEventListener {

        @Override
        public void onReceiveAd(Ad ad) {
            if (startAppAd==null){
                chooseAndDisplayInterstitial();
            }
            else {
                if (startAppAd.isReady()) {
                    Log.e("testad", "loading StartApp FullScreen Ad successfull. Showing AD");
                    startAppAd.showAd(startAppListener);
                    AdController.lastTimeInterstitial = new Date();
                } else {
                    chooseAndDisplayInterstitial();
                }
            }

        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            Log.e("testad","startApp AD not loaded (onFailedToReceivedAd) => try to run next network");
            chooseAndDisplayInterstitial();
        }
    }

    /**
     * Shows the loaded ad only when it exists, is loaded and is reported available; every other
     * outcome, including a failed load, tries the next network. Clicks and closes restamp the
     * interstitial clock.
     */
    class CloudMobiInterstitialListener extends AdEventListener {

        @Override
        public void onReceiveAdSucceed(ZCNative zc) {

            if (zc != null && zc.isLoaded()) {
                Log.e("testad", "loading cloudmobi FullScreen Ad successfull. Showing AD");
                if (ZcoupSDK.isInterstitialAvailable(zc)) {
                    ZcoupSDK.showInterstitialAd(zc);
                    lastTimeInterstitial = new Date();
                }
                else{
                    chooseAndDisplayInterstitial();
                }
            }
            else{
                chooseAndDisplayInterstitial();
            }

        }

        @Override
        public void onReceiveAdFailed(ZCNative zcNative_) {
            Log.e("testad","cloudMobi AD not displayed => try to run next network");
            chooseAndDisplayInterstitial();
        }

        @Override
        public void onAdClicked(ZCNative zcNative_) {
            AdController.lastTimeInterstitial = new Date();
        }

        @Override
        public void onAdClosed(ZCNative zcNative_) {
            AdController.lastTimeInterstitial = new Date();
        }


        @Override
        public void onReceiveAdVoSucceed(AdsVO adsVO){
            // No need to implement anything here;
        }

        @Override
        public void onLandPageShown(ZCNative zcNative_){
            // No need to implement anything here;

        }


    }

    /**
     * A non-null banner view replaces the container's contents; a null view or a failed load moves
     * to the next banner network.
     */
    class CloudmobiBannerListener extends AdEventListener {


        @Override
        public void onReceiveAdSucceed(ZCNative zcNative) {
            // A View containing ads was successfully obtained through the getBannerAd method.
            if (zcNative != null) {
                sdkXInlineBannerLayout.removeAllViews();
                sdkXInlineBannerLayout.addView(zcNative);
            } else {

                chooseAndDisplayInlineBanner();

            }
        }

        @Override
        public void onReceiveAdFailed(ZCNative zcNative) {
            // Failed to get a View containing ads through the getBannerAd method.
            Log.e("testad", "CLOUDMOBI Inline Banner load failed.");
            chooseAndDisplayInlineBanner();
        }

        @Override
        public void onAdClicked(ZCNative zcNative) {
            // Callback when the user clicks on the ad.
        }

        @Override
        public void onAdClosed(ZCNative zcNative) {
            // Callback when the user is on the ad page, but the ad has been closed.
        }

        @Override
        public void onReceiveAdVoSucceed(AdsVO adsVO) {
            // Ordinary users may not need to implement this function.
            // Advanced users can use this method to get the current AdsVO.

        }

        @Override
        public void onLandPageShown(ZCNative zcNative) {
            // Callback when the user is on the ad page.
        }
    }


    /**
     * A loaded view replaces the container's contents, and a failure continues the banner chain;
     * clicks and impressions are ignored.
     */
    class StartAppInlineBannerListener implements BannerListener{


        @Override
        public void onReceiveAd(View view) {
            Log.e("testad","STARTAPP Inline Banner load succesfull.");
            sdkXInlineBannerLayout.removeAllViews();
            sdkXInlineBannerLayout.addView(view);
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            Log.e("testad","STARTAPP Inline Banner load Failed.");
            chooseAndDisplayInlineBanner();
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void onImpression(View view) {

        }
    }

}
