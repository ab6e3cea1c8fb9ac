/*
 * Loads a Nexage banner for AdMob custom-event mediation. requestBannerAd stores the AdMob
 * listener, creates a NexageAdView from the server parameter, registers this object as the view's
 * listener and calls rollover to start the load. Of the Nexage callbacks, only the receive and
 * failure callbacks are forwarded to cebListener, and the rest are only logged. Those two
 * forwarding callbacks depend on requestBannerAd having set cebListener first.
 */
package com.dorsaria.ledflashlight.panel.AdMobMediationCustomListener;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageAdView;
import com.nexage.android.NexageAdViewListener;

public class NexageCustomAd implements CustomEventBanner, NexageAdViewListener {

  private static final String TAG = "Nexage Banner Ad";
  /**
   * Set by requestBannerAd and read by onReceiveAd and onFailedToReceiveAd.
   */
  private CustomEventBannerListener cebListener;
  private NexageAdView nexageAdView;

  @Override
  public void destroy() {

    Log.d(TAG, "destroy");

  }

  @Override
  public void onDismissScreen(final NexageAdView nexageAdView) {

    Log.i(TAG, "onDismissScreen " + nexageAdView.getPosition());

  }

  @Override
  public void onFailedToReceiveAd(final NexageAdView nexageAdView) {

    Log.i(TAG, "onFailedToReceiveAd " + nexageAdView.getPosition());

    cebListener.onFailedToReceiveAd();

  }

  @Override
  public void onHide(final NexageAdView nexageAdView) {

    Log.i(TAG, "onHide " + nexageAdView.getPosition());

  }

  @Override
  public void onPresentScreen(final NexageAdView nexageAdView) {

    Log.i(TAG, "onPresentScreen " + nexageAdView.getPosition());

  }

  @Override
  public void onReceiveAd(final NexageAdView nexageAdView) {

    Log.i(TAG, "onReceiveAd " + nexageAdView.getPosition());

    // The Nexage view itself is passed to AdMob as the banner to show.
    cebListener.onReceivedAd(nexageAdView);

  }

  @Override
  public void onResize(final NexageAdView nexageAdView, final int width, final int height) {

    Log.i(TAG, "onResize " + nexageAdView.getPosition() + " " + width + "x" + height);

  }

  @Override
  public void requestBannerAd(final CustomEventBannerListener cebListener, final Activity activity,
                              final String label, final String serverParameter, final AdSize adSize,
                              final MediationAdRequest mediationAdRequest, final Object extra) {
    Log.d(TAG, "requestBannerAd " + serverParameter);
    // Below API level 8 the method returns before anything is stored or created, so no view exists
    // and cebListener never gets a callback.
    if (Build.VERSION.SDK_INT < 8)
      return;

    // Stored before the view is created and registered, so it is already set when the Nexage
    // callbacks that forward to it run.
    this.cebListener = cebListener;

    //Indicate that ads are being served through mediation
    NexageAdManager.setIsMediation(true);

    // 1. get publisher Id
    final String publisherId = serverParameter;

    // 2. Dynamically create the Nexage AdView with the publisher Id
    nexageAdView = new NexageAdView(publisherId, activity);

    // 3. Set location identifier:
    nexageAdView.setPosition("header");

    // 4. Set listener and refresh interval
    nexageAdView.setListener(this);
    nexageAdView.setRefreshInterval(0);

    // 5. Call rollover to load the banner ad.
    nexageAdView.rollover();

  }

}
