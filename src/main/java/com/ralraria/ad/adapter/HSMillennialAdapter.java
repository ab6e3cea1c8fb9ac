/*
 * Shows a Millennial Media inline banner inside a FrameLayout that becomes the adapter's
 * bannerView, and relays the SDK's InlineListener callbacks to the base adapter's notification
 * methods. loadAd sets up the SDK, picks the site id, creates and configures the InlineAd, and
 * sends one request. Results then come back through onRequestSucceeded or onRequestFailed.
 * unloadAd detaches the listener so no callbacks are forwarded after unloading.
 */
package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralraria.ad.AdNetwork;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMInitializationException;
import com.millennialmedia.MMSDK;

import java.util.Map;

public class HSMillennialAdapter extends HSAdAdapter implements
		InlineAd.InlineListener {
	
	private InlineAd inlineAd;
	
	private FrameLayout bannerContainer;

	/**
	 * Static, so MMSDK.initialize runs only for the first adapter instance in the process to call
	 * loadAd.
	 */
	private static boolean isFirstTime = true;
	
	protected HSMillennialAdapter(Map<String, Object> dict, Context context) {
		super(dict, context);
	}

	@Override
	public void loadAd() throws MMInitializationException {

		if (isFirstTime) {
			isFirstTime = false;
			MMSDK.initialize((Activity)this.getContext()); 
		}
		// MMSDK app info is global to the SDK, so it is reset on every load. Nexage ads carry
		// their site id in "id2", and all other types clear it so an earlier Nexage site id does
		// not carry over.
		if (this.getAdType() == AdNetwork.Nexage) {
			AppInfo appInfo = new AppInfo();
			appInfo.setSiteId((String)this.adItem.get("id2"));
			MMSDK.setAppInfo(appInfo);
		} else {
			MMSDK.setAppInfo(null);
		}
		
		bannerContainer = new FrameLayout(this.getContext());
		// Assigned before the request so the container exists before any success callback.
		bannerView = bannerContainer;
		
		String id1 = (String) this.adItem.get("id1");
		// If createInstance throws, the failure is reported and no listener or request is set up.
		try {
	        inlineAd = InlineAd.createInstance(id1, bannerContainer);
        } catch (MMException e) {
        	this.adapterDidFail(e);
        	return;
        }
        
        inlineAd.setListener(this);
        inlineAd.setRefreshInterval(0);

        InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata();
        // Any other banner size falls through the switch, so no ad size is set on the metadata.
        switch (this.bannerSize) {
        	case PhoneBanner :
        		inlineAdMetadata.setAdSize(InlineAd.AdSize.BANNER);
        		break;
        	case PadBannerPortrait :
        		inlineAdMetadata.setAdSize(InlineAd.AdSize.FULL_BANNER);
        		break;
        	case PadBannerLandscape :
        		inlineAdMetadata.setAdSize(InlineAd.AdSize.LEADERBOARD);
        		break;
        }
		if (keywords != null) {
			inlineAdMetadata.setKeywords(keywords);
		}
        inlineAd.request(inlineAdMetadata);
	}
	
	@Override
	public void unloadAd() {
		// inlineAd is still null if loadAd never ran or createInstance failed.
		if (inlineAd != null) {
			inlineAd.setListener(null);
		}
	    super.unloadAd();

	}

	@Override
    public void onRequestSucceeded(InlineAd ad) {
		this.adapterDidFinishLoading();
    }

	@Override
    public void onRequestFailed(InlineAd ad, InlineAd.InlineErrorStatus errorStatus) {
		this.adapterDidFail(new Exception(errorStatus.getDescription()));
    }

	@Override
    public void onClicked(InlineAd ad) {
		this.adapterDidClickBannerAd();
    }

	@Override
    public void onExpanded(InlineAd ad) {
		this.adapterWillPresentFullscreenAd();
    }

	@Override
    public void onAdLeftApplication(InlineAd ad) {
		this.adapterWillLeaveApplication();
    }

	@Override
    public void onCollapsed(InlineAd ad) {
		this.adapterDidDismissFullscreenAd();
    }

	/**
	 * Resize events are received but not forwarded.
	 */
	@Override
    public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {
	    
    }

	@Override
    public void onResize(InlineAd ad, int width, int height) {
	    
    }
}
