/*
 * Banner ad view that fetches a bid, prepares it and shows it in one of its child views. The
 * expected order starts with requestBid, whose loader callback stores the returned Ad, its price
 * and buyer type, then hands this view to the caller's BidRequestListener. Next, preload sets
 * isAdLoaded; for a buyertype 2, buyerid 1 markup bid, it builds a Facebook AdView and loads it
 * from the markup. Then showAd branches on buyerType between the BannerController, the Facebook
 * view, and the web or image child view. Clicks are reported through the AdEventLogger, and
 * release clears the ad and load state so the cycle can start again.
 */
package com.ad.adcaffe.adview.banner;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdContent;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.adview.utils.AdType;
import com.ad.adcaffe.adview.utils.NetworkUtils;
import com.ad.adcaffe.network.AdCaffeConstants;
import com.ad.adcaffe.network.AdEventLogger;
import com.ad.adcaffe.network.AdNetworkLoader;
import com.ad.adcaffe.network.ClickHandler;
import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.TrackingUrlHelper;
import com.adcaffe.sdk.res.R;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.UUID;

public class BannerView extends AdCaffeView implements AdContent {
    /**
     * Reference to this view for use inside the anonymous listeners, where this would mean the
     * listener.
     */
    private BannerView mBannerView = this;
    /**
     * Selects 300x250 (format 3) over 320x50 (format 2) in tracking, and the Facebook rectangle
     * over the 50-high banner.
     */
    private boolean isLarge;
    /**
     * The bid returned by the loader or set directly. It is read by preload, showAd, the click
     * handlers and the controller, and is null after release.
     */
    private Ad adDisplayed;
    private double price;
    private String mPlacementID = "";
    private BannerAdListener mBannerAdListener;
    private WebView imageWebView;
    private ClickHandler mHelper;
    /**
     * Set by preload, or by the Facebook onAdLoaded callback. Until it is true, showAd only logs.
     */
    private boolean isAdLoaded = false;
    private int clickCount;
    private BidRequestListener mBidRequestListener;
    private AdNetworkLoader mLoader;
    private BannerController mBannerViewController;
    private BroadcastReceiver mScreenStateReceiver;
    private int mScreenVisibility;
    /**
     * Counts tracked web view clicks. release resets it, so the next ad's first click is tracked
     * again.
     */
    private int web_click_count = 0;
    private AdEventLogger mTracker;
    /**
     * Request id made by each showAd call. The Facebook impression callback also reads it, so that
     * impression matches the latest show.
     */
    private String showReqID = "";
    /**
     * Copied from the bid on load and set again in preload. showAd branches on this field, not on
     * the ad's own buyertype.
     */
    private int buyerType;
    private AdView facebookBannerAd;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = AdType.BANNER;
        init(context, attrs);
    }

    /**
     * Like the two-argument constructor, this one sets the type to BANNER before init runs.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        type = AdType.BANNER;
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        // Every other member set up here depends on mContext, so a null context is rejected at
        // once.
        if (context == null) {
            throw new NullPointerException("Context cannot be null when" +
                    " Initialize a BannerView");
        }
        mContext = context;
        mScreenVisibility = this.getVisibility();
        mTracker = new AdEventLogger(mContext);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        isLarge = false;
        clickCount = 0;
        // The view stays hidden until an ad is shown. The controller or showAd makes it visible.
        setVisibility(GONE);
        mLoader = new AdNetworkLoader(mContext);

        // Inflating into this view attaches banner_layout as children, giving the image and web
        // child views used by the show paths.
        View mView = View.inflate(context, R.layout.banner_layout, this);
        imageView = (ImageView) mView.findViewById(R.id.image_view);
        imageView.setOnClickListener(mOnclickListener);
        imageWebView = (WebView) mView.findViewById(R.id.webView);
        imageWebView.getSettings().setJavaScriptEnabled(true);
        // The cache limit is 100 * 1024 * 1024 = 104,857,600 bytes, stored in the application's
        // cache directory.
        imageWebView.getSettings().setAppCacheMaxSize(100 * 1024 * 1024);
        imageWebView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        imageWebView.getSettings().setAllowFileAccess(true);
        imageWebView.getSettings().setAppCacheEnabled(true);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        imageWebView.getSettings().setDomStorageEnabled(true);
        // Link loads inside the ad markup go through webViewClient, so they are tracked and opened
        // outside this view.
        imageWebView.setWebViewClient(webViewClient);

    }

    OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (adDisplayed != null) {
                // The call-to-action opens only when ctaurl is an http or https URL; any other
                // value makes the click do nothing.
                if (adDisplayed.ad.ctaurl != null && (URLUtil.isHttpUrl(adDisplayed.ad.ctaurl) || URLUtil.isHttpsUrl(adDisplayed.ad.ctaurl))) {

                    // Index 1 of the list is opened and index 0 is reported as the click, so the
                    // list must hold at least two entries.
                    ArrayList<String> track = TrackingUrlHelper.getTrackingUrls(adDisplayed, mContext.getApplicationContext(), mPlacementID);
                    new StringBuilder("Jump to: ").append(track.get(1));

                    ClickHandler.ClickListener listener = new ClickHandler.ClickListener() {
                        @Override
                        public void onClick() {
                            // Do nothing
                        }
                    };
                    // A new ClickHandler is made per click, replacing any earlier one in mHelper.
                    // Its callback stays empty because tracking is done right here.
                    mHelper = new ClickHandler(mContext, mTracker, adDisplayed, listener);
                    mHelper.openUrl(track.get(1), false);
                    mTracker.trackClick(track.get(0));
                }

            }

        }
    };

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Only the first click on the web ad is tracked
            if (web_click_count == 0) {
                ArrayList<String> track = TrackingUrlHelper.getTrackingUrls(adDisplayed, mContext, mPlacementID);
                mTracker.trackClick(track.get(0));
                web_click_count++;
            }

        // Clearing the component and selector leaves the URL to be resolved by its data alone.
        // NEW_TASK is needed because mContext may not be an Activity.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(AdCaffeConstants.TAG, "No activity found to open url: " + str);
        }
            return true;
        }
    };

    //Getters

    public boolean isLarge() {
        return isLarge;
    }

    public AdEventLogger getTracker() {
        return mTracker;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public WebView getWebView() {
        return imageWebView;
    }

    public BannerAdListener getBannerAdListener() {
        return mBannerAdListener;
    }

    /**
     * preload refuses to run without this listener, but a controller that already exists keeps the
     * listener it copied at construction.
     */
    public void setBannerAdListener(BannerAdListener mBannerAdListener) {
        this.mBannerAdListener = mBannerAdListener;
    }

    public Ad getAdDisplayed() {
        return this.adDisplayed;
    }

    public double getPrice() {
        return this.price;
    }

    /**
     * Attaches a bid without requestBid; preload then derives buyerType from it.
     */
    public void setAdDisplayed(Ad ad) {
        adDisplayed = ad;
    }

    public void setLarge(boolean isLarge) {
        this.isLarge = isLarge;
    }


    /**
     * Asynchronous: the result arrives in loaderListener, which reads the listener and placement
     * stored here. isLarge is sent with the request, so setLarge must come first.
     */
    public void requestBid(String placementID, BidRequestListener listener) {
        mBidRequestListener = listener;
        mPlacementID = placementID;
        mLoader.loadBannerAd(loaderListener, placementID, isLarge);

    }

    /**
     * Records a banner request under a fresh UUID: format 3 at 300x250 when large, otherwise
     * format 2 at 320x50.
     */
    public void loadAd(String placementID) {
        mPlacementID = placementID;
        UUID id = UUID.randomUUID();
        String reqid = id.toString();
        if (isLarge()) {
            mTracker.trackBanner(3, 300, 250, reqid, mPlacementID);
        } else {
            mTracker.trackBanner(2, 320, 50, reqid, mPlacementID);
        }
        // The controller is created lazily once and reused by the other show paths.
        if (mBannerViewController == null) {
            mBannerViewController = new BannerController(mContext, this);
        }
        //check internet connection
        if (NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())) {
            AdNetworkLoader.bindBannerView(mBannerViewController.bannerView);
            AdCaffeManager.getInstance(mBannerViewController.context).isGDPRGranted();

        } else {

            Exception e = new Exception("No Internet Connection");
        }
    }

    /**
     * Same tracking and lazy controller setup as loadAd, without the network check or the loader
     * binding.
     */
    public void showPreloadedAd(String placementID) {

        mPlacementID = placementID;
        UUID id = UUID.randomUUID();
        String reqid = id.toString();
        if (isLarge()) {
            mTracker.trackBanner(3, 300, 250, reqid, mPlacementID);
        } else {
            mTracker.trackBanner(2, 320, 50, reqid, mPlacementID);
        }
        if (mBannerViewController == null) {
            mBannerViewController = new BannerController(mContext, this);
        }
        AdCaffeManager.getInstance(mBannerViewController.context).isGDPRGranted();
    }

    public void preload() {
        // Without a banner listener, preload returns before touching any state.
        if (mBannerAdListener == null) {
            Log.e(AdCaffeConstants.TAG, "Please set a valid ad listener");
            return;
        }


        if (adDisplayed != null) {
            // In the buyertype 2 branch, each buyerid case marks the ad ready only when isadm is
            // 1.
            if (adDisplayed.buyertype == 2) {
                buyerType = 2;
                if (adDisplayed.buyerid == 1) {//facebook
                    if (adDisplayed.isadm == 1) {
                        // For buyerid 1, isAdLoaded turns true only when the Facebook SDK calls
                        // onAdLoaded, so calling showAd before that only logs.
                        com.facebook.ads.AdListener facebookListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(com.facebook.ads.Ad ad, AdError error) {
                                Exception e = new Exception(String.valueOf(error));
                                new StringBuilder("Banner failed to load: ").append(error.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(com.facebook.ads.Ad ad) {
                                isAdLoaded = true;
                            }

                            @Override
                            public void onAdClicked(com.facebook.ads.Ad ad) {
                                // A click is reported only when the first click tracer is
                                // non-empty, and get(0) needs the list to have at least one entry.
                                if (adDisplayed.clicktracers.get(0) != null && adDisplayed.clicktracers.get(0).length() > 0) {
                                    String url = TrackingUrlHelper.getClickUrl(adDisplayed, mContext, mPlacementID);
                                    mBannerView.getTracker().trackClick(url);
                                }
                            }

                            @Override
                            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                                mBannerView.getTracker().trackImpression(adDisplayed, showReqID, mPlacementID);
                            }
                        };
                        // The size follows isLarge: a 250-high rectangle or a 50-high banner, both
                        // under the bid's buyer placement id.
                        if (isLarge) {
                            facebookBannerAd = new AdView
                                    (mContext, adDisplayed.buyerplacementid, AdSize.RECTANGLE_HEIGHT_250);
                        } else {
                            facebookBannerAd = new AdView
                                    (mContext, adDisplayed.buyerplacementid, AdSize.BANNER_HEIGHT_50);

                        }
                        facebookBannerAd.setAdListener(facebookListener);
                        // The bid markup is handed to the Facebook SDK as its bid payload, and
                        // loading continues asynchronously. The impression call below is separate
                        // from the SDK's own onLoggingImpression callback.
                        facebookBannerAd.loadAdFromBid(adDisplayed.adm);
                        mTracker.trackImpression(adDisplayed);

                    } else {
                        Exception e = new Exception("facebook adm missing");
                    }
                } else if (adDisplayed.buyerid == 3) {//conversant
                    // Markup bids with buyerid 3 are ready at once and record an impression at
                    // preload time.
                    if (adDisplayed.isadm == 1) {
                        isAdLoaded = true;
                        mTracker.trackImpression(adDisplayed);

                    } else {
                        Exception e = new Exception("conversant adm missing");
                    }
                } else {//bidder
                    if (adDisplayed.isadm == 1) {
                        isAdLoaded = true;

                    } else {
                        Exception e = new Exception("bidder adm missing");
                    }
                }

            } else if (adDisplayed.buyertype == 3) {
                // Buyer types 3 and 1 need no preparation and are marked loaded straight away.
                buyerType = 3;
                isAdLoaded = true;
            } else if (adDisplayed.buyertype == 1) {
                buyerType = 1;
                isAdLoaded = true;
            } else {
                Exception e = new Exception("no bid attached");
            }
        } else {
            // No bid is attached, so the log tells the caller to request one first.
            Log.e("Adcaffe2", "Bid not attached. Call requestBid() before preload.");
            Exception e = new Exception("no bid attached");
        }


    }

    public void showAd() {
        if (isAdLoaded) {
            UUID id = UUID.randomUUID();
            // Every show gets a new request id, which the banner tracking call and the display
            // both use.
            showReqID = id.toString();
            try {

                if (isLarge()) {
                    mTracker.trackBanner(3, 300, 250, showReqID, mPlacementID);
                } else {
                    mTracker.trackBanner(2, 320, 50, showReqID, mPlacementID);
                }
                if (mBannerViewController == null) {
                    mBannerViewController = new BannerController(mContext, this);
                }

                Log.e(AdCaffeConstants.TAG, "buyertype" + adDisplayed.buyertype);
                // For buyerType 1, the controller itself chooses between markup and image, based
                // on isadm.
                if (buyerType == 1) {
                    mBannerViewController.display(showReqID, mPlacementID);
                } else if (buyerType == 2) {
                    // The Facebook view is removed from any current parent, which also clears that
                    // parent's other children, because Android throws when adding a view that
                    // already has a parent.
                    if (facebookBannerAd != null) {
                        try {
                            ViewGroup parent = (ViewGroup) facebookBannerAd.getParent();
                            if (parent != null) {
                                parent.removeAllViews();
                            }
                        } catch (Exception e) {
                            com.google.a.a.a.a.a.a_2.a(e);
                        }
                        setVisibility(VISIBLE);
                        mBannerView.addView(facebookBannerAd);
                    } else {
                        // Without a Facebook view, buyertype 2 markup goes to the web view, and
                        // the image view is hidden.
                        imageView.setVisibility(GONE);
                        imageWebView.setVisibility(VISIBLE);
                        mBannerViewController.display(showReqID, mPlacementID);
                    }


                } else if (buyerType == 3) {
                    // buyertype 3 makes the image view the visible child before the controller
                    // displays.
                    imageWebView.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    mBannerViewController.display(showReqID, mPlacementID);
                } else {
                    Log.e(AdCaffeConstants.TAG, "buyertype:" + adDisplayed.buyertype + ",");
                }


            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.a(e);
                Log.e(AdCaffeConstants.TAG, "Internal error when showing banner ad");
            }
        } else {
            Log.e(AdCaffeConstants.TAG, "No Ad Loaded. Please load Ad before invoke show method.");
        }


    }


    public void notifyLoss(String currencyCode, String lossPrice, double biddingSeatID, String wicBidFloor) {

    }

    /**
     * Resets the bid, price, load flag and click counters, and destroys any Facebook view. The
     * listener, placement and controller are kept so the view can request again.
     */
    public void release() {

        adDisplayed = null;
        price = 0;
        isAdLoaded = false;
        clickCount = 0;
        web_click_count = 0;
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
            facebookBannerAd = null;
        }

    }

    private AdNetworkLoader.AdLoadCallback loaderListener = new AdNetworkLoader.AdLoadCallback() {
        @Override
        public void onFailed(Exception e) {

            // mBidRequestListener is set by requestBid before the load starts, so it is in place
            // when this callback runs.
            mBidRequestListener.onFailure(e);
        }

        @Override
        public void onSuccess(Ad content, String placementID) {
            // The bid, price and buyer type are stored before the caller is notified. An exception
            // thrown from the caller's onSuccess is passed on to onFailure.
            try {
                adDisplayed = content;
                price = content.price;
                buyerType = content.buyertype;
                mBidRequestListener.onSuccess(mBannerView);


            } catch (Exception e) {
                com.google.a.a.a.a.a.a_2.a(e);
                mBidRequestListener.onFailure(e);

            }

        }
    };

    /**
     * Declares no methods; preload only checks that one has been set.
     */
    public interface BannerAdListener {
    }
}
