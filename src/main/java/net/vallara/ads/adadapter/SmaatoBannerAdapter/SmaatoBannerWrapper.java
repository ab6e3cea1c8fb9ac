/*
 * Wraps one loaded banner view for the placement framework. createView returns that view, a state
 * listener forwards one of its callbacks to notifyLoaded, and destroy acts on the view before
 * calling the base destroy.
 */
package net.vallara.ads.adadapter.SmaatoBannerAdapter;

import android.content.Context;
import android.view.View;

import com.smaato.soma.BannerView;
import com.smaato.soma.i;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;

public final class SmaatoBannerWrapper extends AcbBannerViewBase {
    private BannerView bannerView;

    public SmaatoBannerWrapper(AcbPlacement placement, BannerView bannerView) {
        super(placement);
        this.bannerView = bannerView;
        this.bannerView.setBannerStateListener(new i() {

            @Override
            public void b() {
                notifyLoaded();
            }

            @Override
            public void c() {

            }
        });
    }

    @Override
    public void destroy() {
        if (this.bannerView != null) {
            this.bannerView.e();
        }
        super.destroy();
    }

    @Override
    public View createView(Context context) {
        // Returns the wrapped view rather than building one, so the context argument is ignored
        // and every call yields the same instance.
        return this.bannerView;
    }
}
