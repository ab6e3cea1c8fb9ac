/*
 * Connects an interstitial placement to the shared InMobi interstitial manager. requestAd loads
 * the first ad unit id, with this adapter as the listener. createView returns an
 * InmobiInterstitialHolder for showing the ad, and releaseAd cancels the request.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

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
import net.vallara.ads.common.utils.AcbSdkConfig.AcbSdkConfigHolder;

public class InmobiInterstitialAdapter extends AcbInterstitialAdapter implements AcbAdapter.AcbAdapterListener
{
	public InmobiInterstitialAdapter(final Context context, final AcbPlacement acbPlacement) {
		super(context, acbPlacement);
	}

	public static boolean initSDK(final Context context) {
		// Level 14 is Ice Cream Sandwich; older devices get a logged error and false.
		if (Build.VERSION.SDK_INT < 14) {
			AcbLog.error("InmobiInterstitialAdapter", "Failed to init Inmobi Interstitial Sdk, Android must be IceCreamSandwich or later.");
			return false;
		}
		return true;
	}

	public static void initializeSDK(final Application application, final Runnable runnable) {
		InmobiInterstitialManager.getInstance().init(application, AcbSdkConfigHolder.getInstance().handler, new Handler(), runnable);
	}

	@Override
	public final AcbAdapter.AcbAdapterView createView(final AcbPlacement acbPlacement) {
		// The holder is built from the placement passed in, not from this adapter's own placement
		// field.
		return new InmobiInterstitialHolder(acbPlacement);
	}

	@Override
	protected final boolean isReady() {
		return InmobiInterstitialManager.getInstance().initialized;
	}

	@Override
	public final void startLoading() {
	    this.placement.setLoadConfig(30 * 300, 100, 5);
	}

	@Override
	public final void requestAd() {
		// A null or empty first id fails with code 15 and no message, before the manager is
		// touched.
		if (TextUtils.isEmpty(placement.adUnitIds[0])) {
			notifyFailed(AcbError.create(15));
		}
		else {
			InmobiInterstitialManager.getInstance().load(this.placement.adUnitIds[0], this);
		}
	}

	@Override
	public final void releaseAd() {
		super.releaseAd();
		InmobiInterstitialManager.getInstance().cancelRequest(placement.adUnitIds[0], this);
	}
}
