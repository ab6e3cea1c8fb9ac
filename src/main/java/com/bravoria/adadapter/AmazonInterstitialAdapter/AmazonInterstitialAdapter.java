/*
 * Loads one Amazon interstitial and hands it to the base adapter wrapped in AmazonInterstitialAd.
 * load() creates the SDK ad, attaches the shared adListener field and starts loading. The listener
 * reports success with a one-item list or failure with a converted error code, and its dismiss,
 * expand and collapse callbacks do nothing.
 */
package com.bravoria.adadapter.AmazonInterstitialAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.tormerio.common.util.AppLog;
import com.tormerio.common.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Amazon Interstitial Ad
 *
 */
public class AmazonInterstitialAdapter extends AcbInterstitialAdapter {
	/**
	 * Replaced on every load() and cleared on success only when the callback's ad is this same
	 * object.
	 */
	private InterstitialAd interstitialAd;

	@Override
	public boolean isAvailable() {
		try {
			// Reports unavailable when the Amazon SDK class is missing or the device runs below
			// API level 9 (GINGERBREAD).
			Class.forName("com.amazon.device.ads.InterstitialAd");
		} catch (ClassNotFoundException ex) {
			return false;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			AppLog.debug("AmazonInterstitialAdapter", "create Ad, AMAZON, SDK_INT < GINGERBREAD, Return false!");
			return false;
		}

		return true;
	}

	public AmazonInterstitialAdapter(Context context, AdConfig providerFactory) {
		super(context, providerFactory);
	}

	@Override
	public void load() {
		// No placement ID is read; the ad is created from the context alone, and the listener is
		// attached before loadAd starts the request.
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setListener(adListener);
		AppLog.debug("AmazonInterstitialAdapter", "loadAd(), Start Load  interstitialAd = " + interstitialAd);
		interstitialAd.loadAd();
	}

	/**
	 * Initialized with the instance, so the same listener object serves every load() on this
	 * adapter.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdDismissed(Ad ad) {

		}

		@Override
		public void onAdExpanded(Ad ad) {

		}

		@Override
		public void onAdCollapsed(Ad ad) {

		}

		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) {
			if (AppLog.isDebugging()) {
				AppLog.debug("AmazonInterstitialAdapter", "onAdLoaded(), ad = " + ad);
			}
			// A null ad on the load callback is reported as failure code 3.
			if (null == ad) {
				AppLog.debug("AmazonInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
				notifyLoadFailed(new ErrorInfo(3, "Facebook ad is null"));
			} else {
				AppLog.debug("AmazonInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
				// Wraps the ad argument. The field is cleared next only if it still holds this ad,
				// so the adapter no longer holds it.
				AmazonInterstitialAd customInterstitialAd = new AmazonInterstitialAd(adConfig, (InterstitialAd) ad);
				ArrayList ads = new ArrayList<>();
				ads.add(customInterstitialAd);
				if (interstitialAd == ad) {
					interstitialAd = null;
				}
				notifyLoadSucceeded(ads);
			}

		}

		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			HashMap<String, Object> errMap = new HashMap<>();
			// The AdError object goes into the map under amazonError, and the base class's
			// convertAmazonErrorCode picks the numeric code; the message text is fixed.
			errMap.put("amazonError", error);
			notifyLoadFailed(new ErrorInfo(convertAmazonErrorCode(error), "load amazon interstitial loadad Exception", errMap));
		}
	};

}
