/*
 * Wraps the Leadbolt (AppTracker) native ad SDK behind the shared NativeAd base class. The
 * constructor registers a listener and starts the AppTracker session, and loadAd then asks the SDK
 * for ads. The listener's callbacks move the shared state field between AD_REQUESTING, AD_LOADED
 * and BLANK, and report the result to the base class. On success the ad is stored in
 * leadboltNativeAd, which every content getter and the tracking methods read.
 */
package com.tormerio.nativeads.base.leadbolt;

import android.content.Context;
import android.view.View;

import com.apptracker.android.nativead.ATNativeAd;
import com.apptracker.android.nativead.ATNativeAdErrorCode;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;
import com.apptracker.android.track.AppTracker;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.api.HSNativeAd;

import java.util.List;

public class LeadboltNativeAd extends NativeAd {

	/**
	 * Set only by the load callback; it stays null until a load succeeds, so the getters fall back
	 * to empty strings until then.
	 */
	private ATNativeAd leadboltNativeAd;

	/**
	 * Lets callers check by reflection whether the AppTracker SDK classes are on the classpath
	 * before constructing this wrapper.
	 */
	public static boolean isSupported() {
		boolean isSupported;
		try {
			Class.forName("com.apptracker.android.nativead.ATNativeAd");
			isSupported = true;
		} catch (ClassNotFoundException e) {
			isSupported = false;
		}
		return isSupported;
	}

	public LeadboltNativeAd(Context context, String appApiKey, long liveTime, float cpm, String fileNamePrefix, NativeAdController controller,
                            HSNativeAd.PreCacheOption preCacheOption) {
		super(context, liveTime, cpm, fileNamePrefix, controller, preCacheOption);
		
		// The listener is registered through a static AppTracker call before the session starts,
		// so callbacks for ads loaded later in loadAd arrive here.
		ATNativeListener nativeListener = new ATNativeListener() {

            @Override public void onNativeAdLoaded(ATNativeAd ad) {
                // Cancels the pending timeout scheduled in loadAd, so a successful load is not
                // later treated as timed out.
                LeadboltNativeAd.this.handler.removeMessages(102);
                state = HSNativeAd.State.AD_LOADED;

                leadboltNativeAd = ad;

                HSLog.d("HSLog.LeadboltNativeAd", "ad.isNativeAd() true");

                handleAdRequestSuccess(preCacheOption.preCacheIconView, preCacheOption.preCacheLargeView);
            }

            @Override
            public void onNativeAdFailed(ATNativeAdErrorCode errorCode) {
                HSLog.e("HSLog.LeadboltNativeAd", "LeadboltNativeAd loadFailed : " + errorCode);

                state = HSNativeAd.State.BLANK;
                // Any SDK code not listed below, including NO_NETWORK_CONNECTIVITY, is reported as
                // NETWORK_OTHER.
                int errCode = HSNativeAd.ErrorCode.NETWORK_OTHER;
                switch (errorCode) {
                    case INVALID_APP_KEY:
                        errCode = HSNativeAd.ErrorCode.CUSTOM_ERROR_LEADBOLT_INIT_APPKEY;
                        break;
                    case NO_NETWORK_CONNECTIVITY:
                        errCode = HSNativeAd.ErrorCode.NETWORK_OTHER;
                        break;
                    case NO_FILL:
                        errCode = HSNativeAd.ErrorCode.NO_FILL;
                        break;
                    case INCORRECT_RESPONSE:
                        errCode = HSNativeAd.ErrorCode.INCORRECT_RESPONSE;
                        break;
                    default:
                        break;
                }
                onNativeAdLoadFailed(errCode, errorCode == null ? null : errorCode.toString());
            }};

		AppTracker.setNativeListener(nativeListener);
		AppTracker.startSession(context, appApiKey);
	}

	@Override
	public boolean loadAd() {
		boolean ret;

		HSLog.i("HSLog.LeadboltNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
		// The controller decides whether a request may start now; when it refuses, nothing is
		// scheduled and false is returned.
		if (!controller.canLoadAdNow()) {
			ret = false;
		} else {

			state = HSNativeAd.State.AD_REQUESTING;
			// request timeout message, fired after 60 seconds
			handler.sendEmptyMessageDelayed(102, 60000L);

			ATNativeAdOptions options = new ATNativeAdOptions();
			// Requests media at 1200 by 627 pixels.
			options.setWidth(1200);
			options.setHeight(627);

			AppTracker.loadNativeAds(options);
			// The load is recorded with the controller only after the request has been issued.
			controller.recordLoadingAd();
			ret = true;
		}
		return ret;
	}

	@Override
	public HSNativeAd.AdVendor getVendor() {
		return HSNativeAd.AdVendor.LEADBOLT;
	}

	@Override
	public String getBody() {
        // Each getter returns an empty string rather than null while no ad has loaded.
        return leadboltNativeAd == null ? "" : leadboltNativeAd.getDescription();
	}

	@Override
	public String getTitle() {
        return leadboltNativeAd == null ? "" : leadboltNativeAd.getTitle();
	}

	@Override
	public String getSubtitle() {
		// Leadbolt supplies no subtitle or video, so these always return empty strings.
		return "";
	}

	@Override
	public String getIconUrl() {
        return leadboltNativeAd == null ? "" : leadboltNativeAd.getIconUrl();
	}

	@Override
	public String getImageUrl() {
        return leadboltNativeAd == null ? "" : leadboltNativeAd.getMediaUrl();
	}

	@Override
	public String getVideoUrl() {
		return "";
	}

	@Override
	public String getCallToAction() {
        return leadboltNativeAd == null ? "" : leadboltNativeAd.getCallToAction();
	}

	@Override
	protected void startTracking(View view) {
		startTracking(view, null);
	}

	@Override
	protected void startTracking(View view, List<View> clickableViews) {
		// The clickableViews list is ignored. The impression is recorded as soon as tracking
		// starts, and a click anywhere on the view is passed to the SDK with the stored context.
		leadboltNativeAd.doImpression();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leadboltNativeAd.doClick(context);
			}
		});
	}

	@Override
	protected void stopTracking(View view) {
	}
}
