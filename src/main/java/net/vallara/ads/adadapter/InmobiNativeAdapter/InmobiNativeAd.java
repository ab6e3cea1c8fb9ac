/*
 * Wraps one loaded InMobi native ad so the shared native-ad base can read its text and icon,
 * render its primary view and get its events. The adapter builds it on a successful load. It
 * forwards the SDK's impression and click callbacks through notifyImpressed and notifyClicked,
 * which call the base class's reporting. release destroys the SDK object and clears both
 * references; getDownloadStatusText is the one getter that handles a released ad.
 */
package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.content.Context;
import android.view.View;

import com.inmobi.ads.InMobiNative;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbContentLayout;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbPlacement;

public final class InmobiNativeAd extends AcbNativeAd {
    private InMobiNative inMobiNative;
    private View primaryView;

    InmobiNativeAd(AcbPlacement placement, InMobiNative native_ad) {
        super(placement);
        this.inMobiNative = native_ad;
    }

    @Override
    protected void release() {
        if (primaryView != null) {
            primaryView = null;
        }
        if (inMobiNative != null) {
            inMobiNative.destroy();
            inMobiNative = null;
        }
    }

    @Override
    protected void renderPrimaryView(Context context, AcbNativeAdPrimaryView primaryViewContainer) {
        // The SDK builds the view at the container's current width, with the container passed as
        // both the reused view and the parent.
        primaryView = inMobiNative.getPrimaryViewOfWidth(context, primaryViewContainer, primaryViewContainer, primaryViewContainer.getWidth());
        primaryViewContainer.addContentView(primaryView);
    }

    @Override
    protected void registerClickView(View rootView, List<View> clickViews) {
        // Only the root view gets a listener and clickViews is ignored; a tap lets the SDK report
        // the click and open the landing page in one call.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inMobiNative.reportAdClickAndOpenLandingPage();
            }
        });
    }

    void notifyImpressed() {
        reportImpression();
    }

    void notifyClicked() {
        reportClick();
    }

    @Override
    protected boolean hasCustomLayout(AcbContentLayout layout) {
        return false;
    }

    @Override
    public String getDescription() {
        return inMobiNative.getAdDescription();
    }

    @Override
    public String getTitle() {
        return inMobiNative.getAdTitle();
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return inMobiNative.getAdIconUrl();
    }

    @Override
    public String getMainImageUrl() {
        return null;
    }

    @Override
    public String getDownloadStatusText() {
        if (inMobiNative == null) {
            return "";
        }
        // Maps the downloader's status code to a name, e.g. 0 gives "STATE_DOWNLOADING"; a code
        // outside -2..2 falls through to null.
        switch (inMobiNative.getDownloader().getDownloadStatus()) {
            case 1:
                return "STATE_DOWNLOADED";
            case 0:
                return "STATE_DOWNLOADING";
            case 2:
                return "STATE_ERROR";
            case -1:
                return "STATE_INITIALIZING";
            case -2:
                return "STATE_UNINITIALIZED";
            default:
                break;
        }
        return null;
    }

    @Override
    public String getAdChoicesUrl() {
        return null;
    }

    @Override
    public void onImpression() {

    }
}
