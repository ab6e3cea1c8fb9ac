/*
 * Wraps a MoPub native ad behind the shared NativeAd base class and accepts only ads whose
 * underlying object is a StaticNativeAd. loadAd tears down any earlier request, schedules a
 * timeout and issues a new request through MoPubNative, whose listener stores the ad or reports a
 * failure code. registerView has the SDK render the ad into a hidden view (mopubView) inside the
 * caller's container. handleAdChoice and startTracking then reuse that rendered view for the
 * privacy icon and for forwarding clicks. The content getters read from the stored ad and return
 * null when no suitable ad is held.
 */
package com.tormerio.nativeads.base.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.R;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.List;

/*
 * MopubNativeAd is a wrapper of {@link com.mopub.nativeads.NativeAd}
 */
public class MopubNativeAd extends NativeAd {

	private String adUnitId;
	/**
	 * Replaced on each successful load and cleared at the start of every loadAd call.
	 */
	private com.mopub.nativeads.NativeAd nativeAd;
	private MoPubNative mopubNative;
	/**
	 * The view rendered by the SDK in registerView; it stays null until registerView runs with a
	 * non-null container.
	 */
	private View mopubView;

	/*
	 * MopubNativeAd is a wrapper of {@link com.mopub.nativeads.NativeAd}
	 */
	public MopubNativeAd(Context context, String adUnitId, long liveTime, float cpm, String fileNamePrefix, NativeAdController controller,
                         HSNativeAd.PreCacheOption preCacheOption) {
		super(context, liveTime, cpm, fileNamePrefix, controller, preCacheOption);
		this.adUnitId = adUnitId;
	}

	/*
	 * Whether the Mopub SDK is present in the current project
	 */
	public static boolean isSupported() {
		boolean isSupported;
		try {
			Class.forName("com.mopub.nativeads.MoPubNative");
			isSupported = true;
		} catch (ClassNotFoundException e) {
			isSupported = false;
		}
		return isSupported;
	}

	@Override
	public HSNativeAd.AdVendor getVendor() {
		return HSNativeAd.AdVendor.MOPUB;
	}

	/**
	 * Translates the SDK's error enum into the integer failure code passed to
	 * onNativeAdLoadFailed. Several SDK codes share one value; for example, both NETWORK_TIMEOUT
	 * and CONNECTION_ERROR give 2, and any code not listed gives 1.
	 */
	private int getLoadAdFailedReason(NativeErrorCode nativeErrorCode){
		switch (nativeErrorCode){
			case EMPTY_AD_RESPONSE:
			case NETWORK_NO_FILL:
				return 3;
			case INVALID_RESPONSE:
				return 5;
			case IMAGE_DOWNLOAD_FAILURE:
				return 6;
			case INVALID_REQUEST_URL:
				return 7;
			case UNEXPECTED_RESPONSE_CODE:
			case SERVER_ERROR_RESPONSE_CODE:
				return 5;
			case CONNECTION_ERROR:
				return 2;
			case UNSPECIFIED:
				return 1;
			case NETWORK_INVALID_REQUEST:
				return 5;
			case NETWORK_TIMEOUT:
				return 2;
			case NETWORK_INVALID_STATE:
				return 5;
			case NATIVE_RENDERER_CONFIGURATION_ERROR:
			case NATIVE_ADAPTER_NOT_FOUND:
			case NATIVE_ADAPTER_CONFIGURATION_ERROR:
				return 6;
			default:
				return 1;
		}
	}

	@Override
	public boolean loadAd() {
		boolean ret;

		HSLog.i("HSLog.MopubNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
		if (!controller.canLoadAdNow()) {
			ret = false;
		} else {
			state = HSNativeAd.State.AD_REQUESTING;

			// Clears everything from the previous load and destroys the old MoPubNative, so its
			// listener can no longer deliver results and the getters return null until the new ad
			// arrives.
			mopubView = null;
			if (mopubNative != null) {
				mopubNative.destroy();
				mopubNative = null;
			}
			nativeAd = null;

			// request timeout message, fired after 60 seconds
			handler.sendEmptyMessageDelayed(102, 60000L);
            mopubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {

                @Override
                public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
                    // Removes the pending timeout message before the result is handled, on both
                    // the success and the failure path.
                    handler.removeMessages(102);

                    MopubNativeAd.this.nativeAd = nativeAd;
                    BaseNativeAd baseNativeAd = nativeAd == null ? null : nativeAd.getBaseNativeAd();
                    // Only static ads are accepted, because every getter reads the ad through
                    // getStaticNativeAd. Any other ad type is reported as failure code 1, although
                    // it stays stored in nativeAd.
                    if (baseNativeAd != null && baseNativeAd instanceof StaticNativeAd) {
                        HSLog.d("HSLog.MopubNativeAd", "nativeAd load success");

                        nativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {

                            @Override
                            public void onImpression(View view) {
                            }

                            @Override
                            public void onClick(View view) {
                                // SDK click events are forwarded to the base class; SDK impression
                                // events are ignored.
                                onNativeAdClicked();
                            }
                        });
                        handleAdRequestSuccess(preCacheOption.preCacheIconView, preCacheOption.preCacheLargeView);
                    } else {
                        state = HSNativeAd.State.BLANK;
                        HSLog.d("HSLog.MopubNativeAd", "expected StaticNativeAd but is not");
                        onNativeAdLoadFailed(1, "Unknown, expected StaticNativeAd but is not");
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    HSLog.d("HSLog.MopubNativeAd", "nativeAd load fail : " + nativeErrorCode);
                    handler.removeMessages(102);
                    state = HSNativeAd.State.BLANK;
                    onNativeAdLoadFailed(getLoadAdFailedReason(nativeErrorCode), nativeErrorCode.toString());
                }
            });
            // Asks the server for exactly the assets that the getters and the renderer use.
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE );

            final RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
            // The renderer is built from the same view binder that registerView later uses, so the
            // layout it renders matches the one AdapterHelper inflates.
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getMopubViewBinder());
            mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            mopubNative.makeRequest(requestParameters);
			controller.recordLoadingAd();
			ret = true;
		}
		return ret;
	}

    private ViewBinder getMopubViewBinder() {
        // The privacy icon ID set here is the view that handleAdChoice later looks up inside
        // mopubView.
        return new ViewBinder.Builder(R.layout.mopub_container_view).privacyInformationIconImageId(R.id.privacy_infomation_icon_image).build();
    }

    @Override
    protected void handleAdChoice(Context context, ViewGroup adChoiceContainer) {
        // Does nothing until registerView has produced mopubView. The icon is detached from its
        // parent in the rendered layout and placed in the caller's container, because a view can
        // have only one parent.
        if (adChoiceContainer != null && mopubView != null) {
            adChoiceContainer.removeAllViews();
            adChoiceContainer.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView)mopubView.findViewById(R.id.privacy_infomation_icon_image);
            ((ViewGroup)(imageView.getParent())).removeView(imageView);
            adChoiceContainer.addView(imageView);
        }
    }

    @Override
    public void registerView(Context context, HSNativeAdContainerView adContainerView) {
        if (adContainerView != null) {
            // mopubView is built before super.registerView runs, so it is already set during that
            // call; handleAdChoice does nothing while it is null.
            AdapterHelper adapterHelper = new AdapterHelper(context, 0 , 2);
            mopubView = adapterHelper.getAdView(null, adContainerView, nativeAd, getMopubViewBinder());
        }
        super.registerView(context, adContainerView);

        if (adContainerView != null) {
            if (mopubView != null) {
                // Inserted at index 0, so it is drawn beneath the container's other children.
                adContainerView.addView(mopubView, 0);
            }
        }
    }

    @Override
	protected void startTracking(View view) {
        // Clicks on the caller's view are replayed on the SDK-rendered view, so any click handling
        // the SDK attached there runs. If no view was rendered, clicks do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mopubView != null) {
                    mopubView.performClick();
                }
            }
        });
	}

	@Override
	protected void startTracking(View view, List<View> clickableViews) {
        // The list of clickable views is ignored; only the single root view forwards clicks.
        startTracking(view);
	}

	@Override
	protected void stopTracking(View view) {
	}

    /**
     * Returns null when no ad is held or when the ad is not a StaticNativeAd; all the content
     * getters rely on this.
     */
    private StaticNativeAd getStaticNativeAd(com.mopub.nativeads.NativeAd nativeAd) {
        StaticNativeAd staticNativeAd = null;
        BaseNativeAd baseNativeAd = nativeAd == null ? null : nativeAd.getBaseNativeAd();
        if (baseNativeAd != null && baseNativeAd instanceof StaticNativeAd) {
            staticNativeAd = (StaticNativeAd) baseNativeAd;
        }
        return staticNativeAd;
    }

	@Override
	public String getBody() {
        // Always null; the ad's text is returned by getSubtitle instead.
        return null;
	}

	@Override
	public String getTitle() {
        StaticNativeAd staticNativeAd = getStaticNativeAd(nativeAd);
		return staticNativeAd == null ? null : staticNativeAd.getTitle();
	}

	@Override
	public String getSubtitle() {
        StaticNativeAd staticNativeAd = getStaticNativeAd(nativeAd);
		return staticNativeAd == null ? null : staticNativeAd.getText();
	}

	@Override
	public String getIconUrl() {
        StaticNativeAd staticNativeAd = getStaticNativeAd(nativeAd);
        return staticNativeAd == null ? null : staticNativeAd.getIconImageUrl();
	}

	@Override
	public String getImageUrl() {
        StaticNativeAd staticNativeAd = getStaticNativeAd(nativeAd);
        return staticNativeAd == null ? null : staticNativeAd.getMainImageUrl();
	}

	@Override
	public String getVideoUrl() {
		return null;
	}

	@Override
	public String getCallToAction() {
        StaticNativeAd staticNativeAd = getStaticNativeAd(nativeAd);
        return staticNativeAd == null ? null : staticNativeAd.getCallToAction();
	}
}
