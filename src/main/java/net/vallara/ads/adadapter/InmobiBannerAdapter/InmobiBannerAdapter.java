/*
 * Connects a banner placement to the shared InMobi banner manager. requestAd passes the
 * placement's first ad unit id to the manager, with this adapter as the listener. createView wraps
 * the stored banner in an InmobiBannerView, and releaseAd cancels the same request. The static
 * methods check the platform level and start the vendor SDK through the manager.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig.AcbSdkConfigHolder;

public class InmobiBannerAdapter extends AcbBannerAdapter implements AcbAdapter.AcbAdapterListener
{
	public InmobiBannerAdapter(final Context context, final AcbPlacement placement) {
		super(context, placement);
	}

	public static boolean initSDK(final Context context) {
		// Level 14 is Ice Cream Sandwich; below it the method logs the reason and returns false.
		if (Build.VERSION.SDK_INT < 14) {
			AcbLog.error("InmobiBannerAdapter", "Failed to init Inmobi Banner Sdk, Android must be IceCreamSandwich or later.");
			return false;
		}
		return true;
	}

	public static void initializeSDK(final Application application, final Runnable runnable) {
		InmobiBannerManager.getInstance().init(application,
			AcbSdkConfigHolder.getInstance().handler, new Handler(), runnable);
	}

	@Override
	public final AcbPlacement getPlacement() {
		return this.placement;
	}

	@Override
	public final AcbAdapter.AcbAdapterView createView(final AcbPlacement acbPlacement) {
		return new InmobiBannerView(this.placement);
	}

	@Override
	protected final boolean isReady() {
		// Every banner adapter reads the same singleton flag, so none reports ready before the
		// shared manager is marked initialized.
		return InmobiBannerManager.getInstance().initialized;
	}

	@Override
	public final void startLoading() {
	    this.placement.setLoadConfig(30 * 300, 100, 5);
	}

	@Override
	public final void requestAd() {
		// TextUtils.isEmpty also treats null as empty, so a missing first id fails at once with
		// code 15 and never reaches the manager.
		if (! TextUtils.isEmpty(this.placement.adUnitIds[0])) {
			InmobiBannerManager.getInstance().load(this.placement.adUnitIds[0], this);
		}
		else {
			notifyFailed(AcbError.create(15, "placement is empty"));
		}
	}

	@Override
	public final void releaseAd() {
		super.releaseAd();
		// The base release runs first; then the request for the same id is cancelled with this
		// adapter, the listener that load was given.
		InmobiBannerManager.getInstance().cancelRequest(this.placement.adUnitIds[0], this);
	}
}
