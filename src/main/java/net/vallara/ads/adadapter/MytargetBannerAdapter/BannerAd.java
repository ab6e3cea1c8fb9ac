/*
 * Wraps a loaded MyTargetView as a banner ad for the base banner class. getAdView hands the view
 * out as it is, and the listener set in the constructor forwards only b() to onAdShown. Release
 * first lets the superclass release. It then posts teardown to the shared SDK handler, which
 * clears the view's c and b fields, removes the child views of c's a and detaches the listener, so
 * the view is dismantled on that handler's thread rather than on the caller's.
 */
package net.vallara.ads.adadapter.MytargetBannerAdapter;

import android.content.Context;
import android.view.View;

import com.my.target.ads.MyTargetView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * BannerAdEncapsulate
 */
public final class BannerAd extends AcbBannerViewBase {

    /**
     * Owned by this wrapper once constructed; set to null by the posted teardown, after which
     * further teardown posts find nothing to do.
     */
    private MyTargetView bannerView;

    public BannerAd(final AcbPlacement placement, final MyTargetView bannerView) {
        super(placement);
        this.bannerView = bannerView;
        // Installs this wrapper's listener on the view; a() and a(String) are deliberately empty
        // here.
        this.bannerView.setListener(new MyTargetView.a_2() {
            @Override
            public final void a() {
            }

            @Override
            public final void a(final String reason) {
            }

            @Override
            public final void b() {
                onAdShown();
            }
        });
    }

    @Override
    public final boolean isReady() {
        return super.isReady();
    }

    @Override
    protected final void onAdShown() {
        super.onAdShown();
    }

    @Override
    public final View getAdView(final Context context) {
        // The context is ignored and the same view instance is returned on every call, so under
        // Android's rules it can sit in only one parent at a time.
        return bannerView;
    }

    @Override
    protected final void release() {
        super.release();
        AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
            @Override
            public final void run() {
                // Checked inside the runnable because it runs later; a second release posts a
                // runnable that sees null and does nothing.
                if (bannerView != null) {
                    MyTargetView view = bannerView;
                    if (view.c != null) {
                        com.my.target.a.b.b engine = view.c;
                        if (engine.f.a) {
                            engine.d();
                        }
                        com.my.target.a.b.b.a_2 state = engine.f;
                        state.f = false;
                        state.c = false;
                        engine.a.removeAllViews();
                        if (engine.g != null) {
                            engine.g.f();
                            engine.g = null;
                        }
                        view.c = null;
                    }
                    view.b = null;
                    // Listener is detached before the reference is dropped, so the view no longer
                    // holds this wrapper's anonymous listener.
                    bannerView.setListener(null);
                    bannerView = null;
                }
            }
        });
    }

}
