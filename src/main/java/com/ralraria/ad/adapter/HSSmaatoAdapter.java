/*
 * Loads a Smaato banner and sets it as the adapter's bannerView. Publisher and adspace ids come
 * from the config, and location and keywords are passed on when present. Load results come back
 * through an AdListenerInterface, and landing-page open and close events through a
 * BannerStateListener; both are relayed to the base adapter's notifications.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.Map;

public class HSSmaatoAdapter extends HSAdAdapter
{
	protected HSSmaatoAdapter(Map<String, Object> dict, Context context) {
		super(dict, context);
	}

	@Override
	protected void loadAd() {

		// Both ids must be numeric strings; a missing or non-numeric value makes Integer.parseInt
		// throw out of loadAd before any view is created.
		String pubId = (String)this.adItem.get("id1");
		String adspaceId = (String)this.adItem.get("id2");
		
		BannerView smaatoAdView = new BannerView(this.getContext());
		smaatoAdView.getAdSettings().setPublisherId(Integer.parseInt(pubId));
		smaatoAdView.getAdSettings().setAdspaceId(Integer.parseInt(adspaceId));
		

		if (location != null) {
			smaatoAdView.getUserSettings().setLatitude(location.getLatitude());
			smaatoAdView.getUserSettings().setLongitude(location.getLongitude());
		}
		
		if (keywords != null) {
			smaatoAdView.getUserSettings().setKeywordList(keywords);
		}

		// Set before the asynchronous load starts, so the view exists when onReceiveAd reports
		// success.
		bannerView = smaatoAdView;

		smaatoAdView.addAdListener(new AdListenerInterface() {
			@Override
            public void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner) {
				// An ERROR status is reported as a failure with the message "code:message"; any
				// other status counts as loaded.
				if (banner.getStatus() == BannerStatus.ERROR) {
					adapterDidFail(new Exception(banner.getErrorCode() + ":" + banner.getErrorMessage()));
				} else {
					adapterDidFinishLoading();					
				}
	        }			
		});
		
		smaatoAdView.setBannerStateListener(new BannerStateListener() {
			@Override
            public void onWillCloseLandingPage(BaseView baseView) {
				adapterDidDismissFullscreenAd();
            }

			@Override
            public void onWillOpenLandingPage(BaseView baseView) {
				// Opening the landing page is reported as a click and then as a fullscreen
				// presentation, in that order.
				adapterDidClickBannerAd();
				adapterWillPresentFullscreenAd();
            }			
		});
		// Auto reload is turned off, so a new banner is requested only when loadAd runs again.
		smaatoAdView.setAutoReloadEnabled(false);
		smaatoAdView.asyncLoadNewBanner();
	}
}
