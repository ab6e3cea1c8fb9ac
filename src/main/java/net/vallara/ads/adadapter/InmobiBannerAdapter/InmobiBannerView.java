/*
 * Supplies the view for a loaded InMobi banner. buildView registers this view with the shared
 * banner manager, then takes the banner stored under the placement's first ad unit id. It places
 * that banner inside an inflated container. onRelease unregisters the view again.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiBanner;

import net.vallara.ads.adadapter.resources.ResourceIds;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;

public final class InmobiBannerView extends AcbBannerViewBase implements AcbAdapter.AcbAdapterView
{
	public InmobiBannerView(final AcbPlacement acbPlacement) {
		super(acbPlacement);
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onDismiss() {
	}

	@Override
	public final View buildView(final Context context) {
	    InmobiBannerManager.getInstance().attachView(this.placement.adUnitIds[0], this);
		final InMobiBanner value = InmobiBannerManager.getInstance().banners.get(this.placement.adUnitIds[0]);
		RelativeLayout relativeLayout = null;
		// Without a stored banner nothing is inflated and buildView returns null.
		if (value != null) {
		    // Inflation uses the manager's application context rather than the context passed in,
		    // and the result is the inner inmobi_ad_layout container, not the layout root.
		    relativeLayout = (RelativeLayout)((ViewGroup)LayoutInflater.from(InmobiBannerManager.getInstance().context)
		    		.inflate(ResourceIds.Layout.item_inmobi_ad, null))
		    		.findViewById(ResourceIds.Id.inmobi_ad_layout);
			relativeLayout.addView(value);
		}
		return relativeLayout;
	}

	@Override
	protected final void onRelease() {
		// Detach runs before the base release, undoing the attachView call made in buildView.
		InmobiBannerManager.getInstance().detachView(placement.adUnitIds[0], this);
        super.onRelease();
	}

	@Override
	public final void onClose() {
		this.dispatchClosed();
	}

	@Override
	public final void onShow() {
		this.dispatchShown();
	}
}
