/*
 * Connects one placement to the shared manager singleton. initializeSDK checks the platform level
 * and then does one of two things: it runs the finish callback at once, or it hands initialization
 * to the manager together with the SDK handler. requestAd and showAd forward to the manager using
 * the placement's first id. Readiness is read from the manager's sdkReady flag, so every adapter
 * sees the same state.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class SmaatovideoInterstitialAdapter extends AcbInterstitialAdapter implements
		AcbAdapter.AcbAdapterListener {


	public SmaatovideoInterstitialAdapter(Context context, AcbPlacement adConfig) {
		super(context, adConfig);
	}

	// Will be called from initializeSDK function.
	public static boolean initSDK(Context context) {
		boolean result = true;
		// API levels below 16 fail here, so initializeSDK runs finishRunnable right away without
		// touching the manager.
		if (Build.VERSION.SDK_INT < 16) {
			AcbLog.logError("Failed to Create Ad, The Android version wasn't supported! Smaato Interstitial support version is 16");
			return false;
		}
		return result;
	}


	/**
	 * Initializes AdAdapter External SDK
	 */
	public static void initializeSDK(Application application, Runnable finishRunnable) {

		if (!initSDK(application)) {
			if (finishRunnable != null) {
				finishRunnable.run();
			}
			return;
		}
		SmaatovideoInterstitialManager mananger = SmaatovideoInterstitialManager
				.getInstance();
		// A null finishRunnable is passed on unchanged; only the early-failure path above checks
		// it before running it.
		mananger.initialize(application, AcbSdkConfig.Holder.getInstance().initSdkHandler,
				new Handler(), finishRunnable);
	}

	@Override
	public final AcbPlacement getAdConfig() {
		return this.adPlacement;
	}

	@Override
	public final AcbAdapter.AcbAdapterView createAdWrapper(AcbPlacement adConfig) {
		return new SmaatovideoInterstitialAd(adConfig);
	}

	@Override
	protected final boolean isSdkReady() {
		return SmaatovideoInterstitialManager.getInstance().sdkReady;
	}

	@Override
	public final void setupRequest() {
        this.adPlacement.configureRequest(900, 4, 1);
	}

	@Override
	public final void requestAd() {
		/**
		 * Check that the placement id is present
		 */
		if (!TextUtils.isEmpty(this.adPlacement.placementIds[0])) {
			SmaatovideoInterstitialManager.getInstance().startLoad(SmaatovideoInterstitialManager.adType, this);
		} else {
			// A null or empty first placement id reports error code 15 without contacting the
			// manager; later ids in the array are never checked.
			notifyLoadFailed(AcbError.of(15));
		}
	}

    @Override
    public final void showAd() {
        // The base showAd runs first, then the manager is asked to show the ad for the first
        // placement id.
        super.showAd();
        SmaatovideoInterstitialManager.getInstance().showAd(adPlacement.placementIds[0], this);
    }
}
