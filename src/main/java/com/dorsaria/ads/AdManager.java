/*
 * Decides when fullscreen interstitial ads may appear and shows them, using a per-session show
 * count and two triggers. The exit trigger governs exit ads and chains to the daily trigger; the
 * daily trigger governs the other ads. shouldShow and onAdShown share showCount and lastPeriod, so
 * each ad actually shown should be reported through onAdShown. preloadAd, showFullScreenAd and
 * fetchAds all use the "FullScreen" placement, and the fetched ad is cached in interstitialAd
 * until it closes or fails.
 */
package com.dorsaria.ads;

import android.text.TextUtils;

import com.tormerio.app.framework.SessionManager;
import com.selvivo.util.PrefsHelper;
import com.dorsaria.AutopilotConfig;
import com.dorsaria.ledflashlight.FlashlightActivity;
import com.dorsaria.trigger.AdTrigger;
import com.dorsaria.trigger.Trigger;

import java.util.List;

import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.interstitialad.InterstitialManager;

/**
 * 1) Fullscreen ad can be shown every X minutes.
 * 2) Fullscreen ad can be shown only X times in a session(app opened to closed)
 */
public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private static AdManager sInstance = new AdManager();
    private AcbInterstitialViewBase interstitialAd;

    /**
     * Trigger for non-exit ads; always due, with its TimeSpec built from the configured maximum
     * per day.
     */
    AdTrigger dailyTrigger = new AdTrigger() {
        @Override
        public boolean isDue() {
            return true;
        }

        @Override
        public TimeSpec getTimeSpec() {
            int dayInterval = AutopilotConfig.ExitAdSettings.getMaxTimeOneDay();
            return new TimeSpec(0L, 0, dayInterval);
        }

        @Override
        public String getName() {
            return "DailyAdTrigger";
        }

        @Override
        public Trigger getNextTrigger() {
            return null;
        }
    };

    AdTrigger exitTrigger = new AdTrigger() {
        @Override
        public boolean isDue() {
            // Due when either exit setting is enabled; preloadAd uses this too.
            return AutopilotConfig.ExitAdSettings.isShowWhenAppExit() || AutopilotConfig.ExitAdSettings.isShowWhenTurnOffFlashlight();
        }

        @Override
        public TimeSpec getTimeSpec() {
            // The configured interval is in minutes; for example, 5 becomes 300000 milliseconds.
            return new TimeSpec(AutopilotConfig.ExitAdSettings.getFullscreenShowInterval() * 60000L, 0, 0);
        }

        @Override
        public String getName() {
            return "ExitAdTrigger";
        }

        @Override
        public Trigger getNextTrigger() {
            return dailyTrigger;
        }
    };

    public static AdManager getInstance() {
        return sInstance;
    }

    private AdManager() {
    }

    private int showCount = 0;
    private int lastPeriod;

    public static String nextAnimationType() {
        String animationType = AutopilotConfig.ExitAdSettings.getAnimationType();
        if (TextUtils.equals(animationType, "all")) {
            PrefsHelper prefs = PrefsHelper.getDefault();
            String key = "animationType";
            String lastType = prefs.getString(key, "");
            // Rotates through these in order, wrapping at the end; the chosen type is stored so
            // the next call moves one step further.
            String[] allTypes = {"yellow", "circle", "walk", "lightoff"};
            int typeIndex = 0;
            for (String type : allTypes) {
                // Incrementing before the comparison leaves typeIndex one past the match: a stored
                // "walk" gives 3, which is "lightoff". A stored "lightoff", or a value found
                // nowhere (for example the empty default), gives 4, which wraps to 0 ("yellow").
                ++typeIndex;
                if (TextUtils.equals(lastType, type)) {
                    break;
                }
            }
            typeIndex %= allTypes.length;
            animationType = allTypes[typeIndex];
            prefs.putString(key, animationType);
        }
        return animationType;
    }

    public final boolean showFullScreenAd(FlashlightActivity activity, String placementName) {
        boolean isShow = false;
        if (interstitialAd == null) {
            // Takes only the first fetched ad and reuses it on later calls until a listener below
            // clears it.
            List<AcbInterstitialViewBase> fullscreenAds = InterstitialManager.getInstance().fetchAds("FullScreen");
            interstitialAd = fullscreenAds.size() > 0 ? fullscreenAds.get(0) : null;
        }
        if (interstitialAd != null) {
            // A new listener replaces the old one on each call; closing or failing destroys the ad
            // and nulls the field, so the next call fetches again.
            interstitialAd.listener = new AcbInterstitialViewBase.InterstitialAdListener() {
                @Override
                public final void onAdDisplayed() {

                }

                @Override
                public final void onAdClosed() {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }

                @Override
                public final void onAdDisplayFailed() {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            };
            interstitialAd.show(activity, placementName);
            // True means show was called, not that the ad was displayed.
            isShow = true;
        }
        return isShow;
    }

    public final boolean shouldShow(boolean isExit) {
        boolean isShowExceedSession = false;
        // A changed session id starts the count again. lastPeriod changes only in onAdShown.
        if (lastPeriod == SessionManager.getSessionId()) {
            int sessionMax = AutopilotConfig.ExitAdSettings.getMaxTimeOneSession();
            if (isExit) {
                // Exit ads may repeat up to the session maximum: with a maximum of 2, a count of 2
                // blocks. Any other ad is blocked after one show of any kind in the session.
                isShowExceedSession = showCount >= sessionMax;
            } else {
                isShowExceedSession = showCount > 0;
            }
        } else {
            showCount = 0;
        }

        // Within the session limit, the matching trigger has the final say.
        return isShowExceedSession ? false :
                isExit ? exitTrigger.canFire() : dailyTrigger.canFire();
    }

    public final void onAdShown(boolean isExit) {
        showCount++;
        if (isExit) {
            exitTrigger.onFired();
        } else {
            dailyTrigger.onFired();
        }
        // Records the session so shouldShow keeps counting rather than resetting.
        lastPeriod = SessionManager.getSessionId();
    }

    public final void preloadAd() {
        if (exitTrigger.isDue()) {
            InterstitialManager.getInstance().setPlacements(new String[]{"FullScreen"});
            InterstitialManager.getInstance().preloadAd(1, "FullScreen");
        }
    }
}
