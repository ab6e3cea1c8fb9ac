/*
 * Adapts an Ad to the mediation interstitial API. The mediation layer calls requestInterstitialAd,
 * which stores the listener and activity, builds an Ad with this object as its delegate,
 * configures it from the server parameter map and fetches it. The Ad then reports back through
 * adFetched, adFetchFailed and adDismissed, and each of these is forwarded to the listener.
 * showInterstitial presents the fetched ad.
 */
package com.syredor;

import android.app.Activity;

import com.syredor.androidsdk.Ad;
import com.syredor.androidsdk.AdDelegate;
import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;

public class SyreDorAdapter implements AdDelegate, MediationInterstitialAdapter {

    private Ad ad;

    /**
     * Set in requestInterstitialAd and cleared by destroy; each delegate callback checks it for
     * null, so callbacks that arrive after destroy are dropped.
     */
    private MediationInterstitialListener interstitialListener;

    private Activity activity;

    @Override
    public void destroy() {
        interstitialListener = null;
    }

    @Override
    public Class<SyreDorNetworkExtras> getAdditionalParametersType() {
        return SyreDorNetworkExtras.class;
    }

    @Override
    public Activity getAdActivity() {
        return activity;
    }

    @Override
    public Class<SyreDorServerParameters> getServerParametersType() {
        return SyreDorServerParameters.class;
    }

    @Override
    public void requestInterstitialAd(MediationInterstitialListener interstitialListener, Activity activity,
            MediationServerParameters serverParameters, MediationAdRequest mediationAdRequest,
            NetworkExtras networkExtras) {

        // Casts to the types returned by getServerParametersType and getAdditionalParametersType;
        // objects of any other type throw ClassCastException.
        requestInterstitialAd(interstitialListener, activity, (SyreDorServerParameters) serverParameters,
                mediationAdRequest, (SyreDorNetworkExtras) networkExtras);
    }

    public void requestInterstitialAd(MediationInterstitialListener interstitialListener, Activity activity,
            SyreDorServerParameters serverParameters, MediationAdRequest mediationAdRequest,
            SyreDorNetworkExtras networkExtras) {
        this.interstitialListener = interstitialListener;
        this.activity = activity;
        ad = new Ad();
        ad.setDelegate(this);
        // The placement id falls back to "0" when the map has no publisherId; any value must parse
        // as an integer, or Integer.valueOf throws NumberFormatException.
        String sitePlacementId = "0";
        if (serverParameters.getMap().containsKey("publisherId")) {
            sitePlacementId = (String) serverParameters.getMap().get("publisherId");
        }
        if (serverParameters.getMap().containsKey("host")) {
            ad.setHost((String) serverParameters.getMap().get("host"));
        }
        ad.setSitePlacementId(Integer.valueOf(sitePlacementId));
        ad.fetch();
    }

    @Override
    public void showInterstitial() {
        // Needs a prior requestInterstitialAd, which sets both the listener and ad; the listener
        // hears onPresentScreen before ad.show runs.
        interstitialListener.onPresentScreen(this);
        ad.show();
    }

    @Override
    public void adDismissed(Ad ad) {
        if (interstitialListener != null) {
            interstitialListener.onDismissScreen(this);
        }
    }

    @Override
    public void adFetchFailed(Ad ad) {
        if (interstitialListener != null) {
            // Every fetch failure is reported as NO_FILL, whatever the cause.
            interstitialListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }

    @Override
    public void adFetched(Ad ad) {
        if (interstitialListener != null) {
            System.out.println("interstitialListener.onReceivedAd(this)");
            interstitialListener.onReceivedAd(this);
        }
    }

}
