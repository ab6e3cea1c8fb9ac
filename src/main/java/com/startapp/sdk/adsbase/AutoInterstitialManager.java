/*
 * Decides, on each newly created activity, whether to load an automatic interstitial ad.
 * onActivityCreated skips restored activities, activities under the SDK's own package prefix and
 * the standby activity, and counts the rest. It then loads an ad only when the manager is enabled,
 * the shared metadata allows it, and neither the time gap nor the activity gap since the last
 * shown ad is still pending. recordAdShown sets the state both gaps are measured from, while
 * setPreferences clears it.
 */
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.startapp.sdk.adsbase.util.ActivityNames;
import com.startapp.sdk.adsbase.model.AdPreferences;

public final class AutoInterstitialManager {

    private boolean enabled = false;
    private AutoInterstitialPreferences preferences = null;
    /**
     * -1 means no ad has been recorded, and the time check never blocks while the value is not
     * positive.
     */
    private long lastAdTime = -1;
    /**
     * Starts at -1 so the first counted activity brings it to 0, which the activity check ignores.
     * After recordAdShown, with activitiesBetweenAds of 3, counts 1 and 2 block and 3 lets an ad
     * load.
     */
    private int activitiesSinceAd = -1;
    protected StartAppAd ad = null;


    private AutoInterstitialManager() {

    }

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }

    public final void setPreferences(AutoInterstitialPreferences preferences) {
        this.preferences = preferences;
        // Reset stats whenever we change preferences
        this.lastAdTime = -1;
        this.activitiesSinceAd = -1;
    }

    protected final void recordAdShown() {
        this.lastAdTime = System.currentTimeMillis();
        this.activitiesSinceAd = 0;
    }

    public final void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        String standbyClassName = ActivityNames.getStandbyActivityName(activity);
        boolean standbyActivity = activity.getClass().getName().equals(standbyClassName);

        // Skip invocation if the activity is being recreated from a saved state
        if (savedInstanceState != null) {
            return;
        }

        // Don't count our own activities or the standby activity
        String[] activityClassName = getClass().getName().split("\\.");
        boolean selfActivity = false;
        if(activityClassName.length >= 3){
            String ourPackageClass = activityClassName[0] + "." +
                    activityClassName[1] + "." + activityClassName[2];
            selfActivity = activity.getClass().getName().startsWith(ourPackageClass);
        }
        if (selfActivity || standbyActivity) {
            return;
        }

        activitiesSinceAd++;
        if (enabled && AdsCommonMetaData.getInstance().isAutoInterstitialEnabled()) {
            if (preferences == null) {
                // Use default values as the user didn't supply any
                preferences = new AutoInterstitialPreferences();
            }

            // Check if enough time and enough activities have passed since the last ad
            boolean adHysteresisNotYetReached = lastAdTime > 0 &&
                    System.currentTimeMillis() <
                            lastAdTime + preferences.getSecondsBetweenAds() * 1000;
            boolean activitiesHysteresisNotYetReached = activitiesSinceAd > 0 &&
                    activitiesSinceAd < preferences.getActivitiesBetweenAds();
            if (!adHysteresisNotYetReached && !activitiesHysteresisNotYetReached) {
                // All conditions have been met, now load the ad
                if (ad == null) {
                    ad = new StartAppAd(activity);
                }

                // The listener callbacks are empty, so load results don't change this manager's
                // state.
                ad.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdPreferences().setAi(Boolean.TRUE), new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                    }
                });
            }
        }
    }

    /**
     * The instance is created when InstanceHolder is first used, relying on class initialization
     * to give one shared manager.
     */
    static final class InstanceHolder {
        static final AutoInterstitialManager instance = new AutoInterstitialManager();
    }

}
