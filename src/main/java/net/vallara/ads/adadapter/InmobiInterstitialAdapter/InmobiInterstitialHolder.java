/*
 * Binds an interstitial's lifecycle to the shared manager. onPrepare attaches this holder under
 * the placement's first ad unit id, and onRelease detaches it before the base release. The other
 * callbacks pass close, dismiss, hide and show on to the base notifications.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;

public final class InmobiInterstitialHolder extends AcbInterstitialViewBase implements AcbAdapter.AcbAdapterView
{
	public InmobiInterstitialHolder(final AcbPlacement acbPlacement) {
		super(acbPlacement);
	}

	@Override
	public final void onClose() {
		this.notifyClosed();
	}

	@Override
	public final void onDismiss() {
		this.notifyDismissed();
	}

	@Override
	public final void onHide() {
		this.notifyHidden();
	}

	@Override
	public final void onPrepare() {
	    InmobiInterstitialManager.getInstance().attachView(this.placement.adUnitIds[0], this);
	}

	@Override
	protected final void onRelease() {
		InmobiInterstitialManager.getInstance().detachView(placement.adUnitIds[0], this);
        super.onRelease();
	}

	@Override
	public final void onShow() {
		this.notifyShown();
	}
}
