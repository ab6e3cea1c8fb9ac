/*
 * Holds one interstitial bid and shows it in its own view, inside InterstitialActivity, or through
 * the com.facebook.ads InterstitialAd. requestBid asks AdNetworkLoader for a bid, and
 * loaderListener stores the returned Ad, price, buyer type and request id. preload then either
 * starts a com.facebook.ads load from the bid markup or marks the ad loaded at once. showAd picks
 * a display path from buyerType. Taps on the image go through mOnclickListener and navigations in
 * the web view go through webViewClient, and each sends click tracking once per ad. release clears
 * the per-ad state and puts back the logging default listeners, so a new requestBid and preload
 * are needed before the next show.
 */
package com.ad.adcaffe.adview.interstitial;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdContent;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.adview.utils.AdType;
import com.ad.adcaffe.adview.utils.NetworkUtils;
import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.AdEventLogger;
import com.ad.adcaffe.network.AdNetworkLoader;
import com.ad.adcaffe.network.AdReport;
import com.ad.adcaffe.network.ClickHandler;
import com.ad.adcaffe.network.AdCaffeConstants;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.sdk.res.R;

import java.util.ArrayList;
import java.util.UUID;

public class InterstitialView extends AdCaffeView implements AdContent {
    /**
     * Copied from the bid in loaderListener and again in preload; showAd chooses its display path
     * from it (2 or 3), and release does not clear it.
     */
    private int buyerType;
    /**
     * Bid price taken from the Ad in loaderListener, reset to 0.0 by release and exposed through
     * getPrice.
     */
    private double price;
    /**
     * Lets the image click listener act on only one tap per ad; it is reset to 0 when a redirect
     * fails, when the click handling throws, by release, or through setClickCount.
     */
    private int clickCount = 0;
    /**
     * A new random UUID is made in both loadAd and showAd, so the impression tracked later carries
     * the id of the most recent of those calls.
     */
    private String showReqID = "";
    private String mPlacementID = "";
    /**
     * Set true when the ad choice button opens its page; only setAdChoiceClicked clears it.
     */
    private boolean isAdChoiceClicked = false;
    /**
     * showAd refuses to display until this is true. preload sets it at once for most bids, but for
     * the com.facebook.ads path only when that SDK calls onAdLoaded; release clears it.
     */
    private boolean isAdLoaded = false;
    /**
     * Counts web view navigations, so that only the first one after a release sends the click
     * tracker and onAdClicked.
     */
    private int web_click_count = 0;
    /**
     * Request id returned with the bid, used by notifyLoss.
     */
    private String requestID = "";


    public InterstitialView(Context context) {
        this(context, null);
    }

    public InterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = AdType.INTERSTITIAL;
        init(context, attrs);
    }

    public InterstitialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        type = AdType.INTERSTITIAL;
        init(context, attrs);
    }
    /**
     * Requires a non-null context. It keeps the application context for every later intent, loader
     * and Glide call, and starts the view GONE. If inflation or any view lookup throws,
     * isInitSuccess stays false, and preload, showAd and requestBid then report failure instead of
     * touching the views.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null when Initialize a BannerView");
        }
        mContext = context.getApplicationContext();
        // Starts with the logging default, so callbacks fired before setInterstitialAdListener
        // never meet a null listener.
        mInterstitialAdListener = defaultInterstitialAdListener;
        mTracker = new AdEventLogger(mContext);
        mGson = new Gson();
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVisibility(GONE);
        mLoader = new AdNetworkLoader(mContext);
        try {
            // Passing this as the root attaches the layout's children directly to this view.
            View root = inflate(context, R.layout.interstitial_layout, this);
            imageView = (ImageView) root.findViewById(R.id.interstitial_View);
            imageView.setOnClickListener(mOnclickListener);
            imageWebView = (WebView) root.findViewById(R.id.interstitial_webview);
            // JavaScript, DOM storage and an app cache of 100 * 1024 * 1024 = 104,857,600 bytes in
            // the app cache directory are enabled so that HTML bid markup can run in imageWebView.
            imageWebView.getSettings().setJavaScriptEnabled(true);
            imageWebView.getSettings().setAppCacheMaxSize( 100 * 1024 * 1024 );
            imageWebView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath() );
            imageWebView.getSettings().setAllowFileAccess( true );
            imageWebView.getSettings().setAppCacheEnabled( true );
            imageWebView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
            imageWebView.getSettings().setDomStorageEnabled(true);
            // Hands every page navigation to webViewClient, which opens it outside the app.
            imageWebView.setWebViewClient(webViewClient);

            close_button = (ImageButton) root.findViewById(R.id.interstitial_close_button);
            ad_choice_button = (ImageView) root.findViewById(R.id.interstitial_ad_choice_button);
            ad_choice_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAdChoiceClicked = true;
                    Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(AdCaffeConstants.AD_CHOICE_URL));
                    // NEW_TASK is required because mContext is an application context, not an
                    // activity.
                    implicit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(implicit);

                }
            });
            progressBarImage = (ImageView) root.findViewById(R.id.progress_image);
            info = (TextView) root.findViewById(R.id.progress_info);
            progressBarContainer = (RelativeLayout) root.findViewById(R.id.progress_bar_container);
            // A failure to load the loading GIF is only logged and does not count against
            // isInitSuccess.
            try {
                Integer gifIndicator = R.drawable.loading;
                Glide.with(mContext).fromResource().load(gifIndicator).into(progressBarImage);
            } catch (Exception ignored) {
                ThrowableExtension.printStackTrace(ignored);
            }
            // Reached only after every view lookup and listener setup above succeeded.
            isInitSuccess = true;
        } catch (Exception me) {
            ThrowableExtension.printStackTrace(me);
            isInitSuccess = false;
        }
    }
    /**
     * Handles taps on the image view, which only buyer type 3 shows. For buyerid 1, the first
     * click URL is sent as a tracker and ctaurl is opened directly. For other buyer ids with an
     * http or https ctaurl, it shows the progress bar and lets ClickHandler follow the second
     * click URL. clickCount is raised before this work, so further taps do nothing until it is
     * reset.
     */
    OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(adDisplayed != null && clickCount == 0) {
                    clickCount++;
                    if(adDisplayed.buyertype == 3 && adDisplayed.buyerid == 1) {
                        if(adDisplayed.ad.ctaurl != null && adDisplayed.ad.ctaurl.length() > 0) {
                            // In the list from AdReport.getClickUrls, index 0 is always the one
                            // sent as a tracking URL; in the redirect branch, index 1 is the URL
                            // that is followed.
                            ArrayList<String> postBackList = AdReport.getClickUrls(adDisplayed, mContext,
                                    mPlacementID);
                            mTracker.sendTrackingUrl(postBackList.get(0));
                            Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(adDisplayed.ad.ctaurl));
                            implicit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(implicit);
                            mInterstitialAdListener.onAdClicked();
                        }
                    } else if (adDisplayed.buyertype == 3) {
                            // Only http or https call-to-action URLs start the redirect flow;
                            // anything else leaves clickCount at 1, so later taps are ignored too.
                            if ((adDisplayed.ad.ctaurl !=null && URLUtil.isHttpUrl(adDisplayed.ad.ctaurl))
                                    || (URLUtil.isHttpsUrl(adDisplayed.ad.ctaurl))) {
                                //show progress bar
                                progressBarContainer.setVisibility(View.VISIBLE);
                                info.setText("");
                                showProgressSpinner();
                                ArrayList<String> postBackList = AdReport.getClickUrls(adDisplayed, mContext,
                                        mPlacementID);
                                //follow redirect link
                                ClickHandler.ClickListener followRedirectListener = new ClickHandler.ClickListener() {
                                    @Override
                                    public void onRedirectFailed() {
                                        //hide progress bar
                                        hideProgressSpinner();
                                        info.setText("Failed to Redirect");
                                        // Resetting clickCount lets the user tap again after a
                                        // failed redirect; the helper is cancelled and dropped so
                                        // that getHelper and the stop or cancel calls see no stale
                                        // redirect.
                                        clickCount = 0;
                                        mHelper.cancel();
                                        mHelper = null;
                                    }
                                };
                                mHelper = new ClickHandler(mContext, mTracker, adDisplayed, followRedirectListener);
                                // The redirect starts before the tracker is sent and before the
                                // listener hears of the click.
                                mHelper.followRedirect(postBackList.get(1), true);
                                StringBuilder strBld = new StringBuilder();
                                strBld.append("URL: ").append(postBackList.get(1));
                                mTracker.sendTrackingUrl(postBackList.get(0));
                                mInterstitialAdListener.onAdClicked();
                            }
                        }
                }
            }catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // Any exception resets clickCount and hides the spinner, so the next tap tries
                // again.
                clickCount = 0;
                hideProgressSpinner();

            }
        }
    };

    /**
     * Needs a successful init and a bid attached by requestBid. For buyer type 2 with buyerid 1
     * and markup, it builds a com.facebook.ads InterstitialAd from adm, and the ad counts as
     * loaded only when that SDK calls back. For other type 2 bids with markup, and for all type 3
     * bids, the ad is marked loaded at once. Any other buyer type fails with "no bid attached".
     */
    public void preload() {
        if(!isInitSuccess) {
            Log.e(AdCaffeConstants.TAG, "Interstitial View init failed.");
            mInterstitialAdListener.onAdFailed(new Exception("interstitial view init failed"));
        } else {
            if (adDisplayed == null) {
                Log.e("Adcaffe2", "Bid not attached. Call requestBid() before preload.");
                mInterstitialAdListener.onAdFailed(new Exception("no bid attached"));
                return;
            }
           if (adDisplayed.buyertype == 2) {
                buyerType = 2;
               if (adDisplayed.buyerid == 1) {
                   if(adDisplayed.isadm == 1) {
                       InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                           @Override
                           public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                               // On this path the impression is tracked when the SDK reports the
                               // ad as displayed, not in showAd or renderAd.
                               mInterstitialView.getTracker().trackImpression(adDisplayed, showReqID, mPlacementID);
                               mInterstitialAdListener.onAdDisplayed();
                           }
                           @Override
                           public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                               // Dismissal destroys the SDK ad, and release then wipes the bid and
                               // listeners, so the caller must request a new bid and set its
                               // listener again.
                               if (faceBookInterstitialAd != null) {
                                   faceBookInterstitialAd.destroy();
                                   faceBookInterstitialAd = null;
                               }
                               mInterstitialAdListener.onAdDismissed();
                               release();
                           }
                           @Override
                           public void onError(com.facebook.ads.Ad ad, AdError error) {
                               // Only the failure is reported; isAdLoaded stays false, so a later
                               // showAd answers onAdNotReady.
                               mInterstitialAdListener.onAdFailed(new Exception(String.valueOf(error)));
                               StringBuilder strBld = new StringBuilder();
                               strBld.append("Interstitial failed to load: ").append(error.getErrorMessage());
                           }

                           @Override
                           public void onAdLoaded(com.facebook.ads.Ad ad) {
                               isAdLoaded = true;
                               mInterstitialAdListener.onAdLoaded(mInterstitialView);
                           }

                           @Override
                           public void onAdClicked(com.facebook.ads.Ad ad) {
                               // The click tracker is sent only when the first click tracer is
                               // non-empty, but onAdClicked is always forwarded.
                               if(adDisplayed.clicktracers.get(0) != null &&
                                       adDisplayed.clicktracers.get(0).length() > 0) {
                                   final String requestUrl = AdReport.getClickTrackerUrl(adDisplayed, mContext, mPlacementID);
                                   mInterstitialView.getTracker().sendTrackingUrl(requestUrl);
                               }
                               mInterstitialAdListener.onAdClicked();
                           }
                           @Override
                           public void onLoggingImpression(com.facebook.ads.Ad ad) {
                           }
                       };
                       faceBookInterstitialAd = new InterstitialAd(mContext, adDisplayed.buyerplacementid);
                       faceBookInterstitialAd.setAdListener(interstitialAdListener);
                       faceBookInterstitialAd.loadAdFromBid(adDisplayed.adm);
                       // The load is tracked right after it starts, before the SDK says whether it
                       // succeeded.
                       mTracker.trackLoad(adDisplayed);
                   } else {
                       mInterstitialAdListener.onAdFailed(new Exception("facebook adm missing"));
                   }
                } else if(adDisplayed.buyerid == 3 ) {
                   if(adDisplayed.isadm == 1) {
                       // Buyer id 3 and the remaining ids behave the same, except that only id 3
                       // calls trackLoad.
                       isAdLoaded = true;
                       mTracker.trackLoad(adDisplayed);
                       mInterstitialAdListener.onAdLoaded(mInterstitialView);
                   } else {
                       mInterstitialAdListener.onAdFailed(new Exception("conversant adm missing"));
                   }
               } else {
                    if(adDisplayed.isadm == 1) {
                        isAdLoaded = true;
                        mInterstitialAdListener.onAdLoaded(mInterstitialView);
                    } else {
                        mInterstitialAdListener.onAdFailed(new Exception("other bidder adm missing"));
                    }
                }
            } else if (adDisplayed.buyertype == 3){
                buyerType = 3;
                isAdLoaded = true;
                mInterstitialAdListener.onAdLoaded(mInterstitialView);
            } else {
                mInterstitialAdListener.onAdFailed(new Exception("no bid attached"));
            }
        }
    }
    /**
     * Stores the placement, makes a new showReqID, creates the controller on first use, and starts
     * the network load only when a connection is available; otherwise the listener gets
     * onAdFailed.
     */
    public void loadAd(String placementID) {
        mPlacementID = placementID;
        showReqID = UUID.randomUUID().toString();
        if(mInterstitialViewController == null) {
            mInterstitialViewController = new InterstitialViewController(mContext, this);
        }
        if(NetworkUtils.isNetworkAvailable(mContext)) {
            AdNetworkLoader.load(mInterstitialViewController.view);
            AdCaffeManager.getInstance(mInterstitialViewController.context).isGDPRGranted();
        } else {
            mInterstitialAdListener.onAdFailed(new Exception("No Internet Connection"));
        }
    }
    // Render the placement content after loading a bid
    public void showAd() {
        // The show request is tracked with the screen size before any readiness check, so a call
        // that ends in onAdNotReady is still counted.
        showReqID = UUID.randomUUID().toString();
        try {
            int heightPixels = AdCaffeManager.getInstance(mContext).getScreenHeight();
            int widthPixels = AdCaffeManager.getInstance(mContext).getScreenWidth();
            mTracker.trackShowRequest(0, widthPixels, heightPixels, showReqID, mPlacementID);
            //show interstitial
            if(!isInitSuccess) {
                Log.e(AdCaffeConstants.TAG, "Interstitial View init failed.");
                mInterstitialAdListener.onAdNotReady();
            } else if(!isAdLoaded) {
                Log.e("AdCaffe2", "No Ad Loaded. Please load Ad before invoke show method.");
                mInterstitialAdListener.onAdNotReady();
            } else {
                if(mInterstitialViewController == null) {
                    mInterstitialViewController = new InterstitialViewController(mContext, this);
                }
                // A com.facebook.ads ad shows itself. Other type 2 bids are shown as HTML in the
                // web view, and type 3 bids as an image, each inside InterstitialActivity. Any
                // other value reports not ready and sends a "shownoad" report.
                if(buyerType == 2 && faceBookInterstitialAd != null) {
                    faceBookInterstitialAd.show();
                } else if(buyerType == 2) {
                    imageView.setVisibility(GONE);
                    imageWebView.setVisibility(VISIBLE);
                    // InterstitialActivity receives the view through this static field, so it must
                    // be set before startActivity.
                    InterstitialActivity.interstitialView = mInterstitialView;
                    Intent i = new Intent(mContext, InterstitialActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                } else if(buyerType == 3) {
                    imageWebView.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    InterstitialActivity.interstitialView = mInterstitialView;
                    Intent i = new Intent(mContext, InterstitialActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }else {
                    mInterstitialAdListener.onAdNotReady();
                    AdReport error = new AdReport(mContext);
                    error.logType = AdCaffeConstants.REPORT_LOG_TYPE;
                    error.setEvent("show");
                    error.setSubEvent("shownoad");
                    error.setErrorCode("3102");
                    error.setRequestId(showReqID);
                    // The advertising id is added to the report only when GDPR consent is granted.
                    if(AdCaffeManager.getInstance(mContext).isGDPRGranted()) {
                        error.setGaid(AdCaffeManager.getInstance(mContext).getGaid());
                    }
                    mTracker.sendReport(error);
                }
            }
        } catch (Exception ignored) {
            ThrowableExtension.printStackTrace(ignored);
        }
    }
    public ClickHandler getHelper() {
        return mHelper;
    }
    /**
     * Has no effect when no click redirect is pending.
     */
    public void cancelHandlerCallback() {
        if(mHelper != null) {
            mHelper.cancel();
        }
    }
    /**
     * Stops the redirect web view of the current ClickHandler, if one exists.
     */
    public void stopRedirectLoading() {
        if(mHelper != null && mHelper.webView != null) {
            mHelper.webView.stopLoading();
        }
    }

    public void showProgressSpinner() {
        progressBarImage.setVisibility(View.VISIBLE);
    }

    public void hideProgressSpinner() {
        progressBarImage.setVisibility(View.GONE);
    }

    /**
     * Clears the bid, price, load and click state, the hint text and any SDK ad, and restores both
     * default listeners; a caller must set its listeners again for the next ad. buyerType,
     * mPlacementID, showReqID and isAdChoiceClicked are kept, but with isAdLoaded false showAd
     * still refuses to display.
     */
    public void release() {
        mInterstitialView.hideProgressSpinner();
        adDisplayed = null;
        price = 0.0;
        isAdLoaded = false;
        clickCount = 0;
        web_click_count = 0;
        requestID = "";
        info.setText("");
        if(faceBookInterstitialAd != null) {
            faceBookInterstitialAd.destroy();
            faceBookInterstitialAd = null;
        }
        mInterstitialAdListener = defaultInterstitialAdListener;
        mBidRequestListener = defaultBidRequestListener;
    }

    public WebView getImageWebView() {
        return imageWebView;
    }
    public ImageView getImageView() {
        return imageView;
    }
    public ImageButton getCloseButton() { return close_button; }
    /**
     * Does nothing when no bid is held; it reports the loss against the requestID returned with
     * the bid.
     */
    public void notifyLoss(String dpix, String dpiy, double auctionPrice, String currency) {
        try {
            if(adDisplayed != null) {
                mTracker.trackLoss(adDisplayed, dpix, dpiy, requestID, auctionPrice, currency);
            }
        } catch (Exception ignored) {
            ThrowableExtension.printStackTrace(ignored);
        }
    }
    /**
     * On failed init, the passed listener is called directly and not stored. Otherwise it replaces
     * mBidRequestListener, which loaderListener reports to.
     */
    public void requestBid(String placementID, BidRequestListener mBidRequestListener) {
        if(!isInitSuccess) {
            Log.e(AdCaffeConstants.TAG, "Interstitial View init failed.");
            mBidRequestListener.onFailure(new Exception("interstitial view init failed"));
        } else {
            this.mBidRequestListener = mBidRequestListener;
            mLoader.loadInterstitial(loaderListener, placementID);
            mPlacementID = placementID;
        }
    }
    public void setRedirectHint(String message) {
        info.setText(message);
    }
    /**
     * Renders with the current showReqID and the placementID argument, not mPlacementID; the
     * controller is created on first use.
     */
    public void showPreloadedAd(String placementID) {
        if(this.mInterstitialViewController == null) {
            this.mInterstitialViewController = new InterstitialViewController(mContext, this);
        }
        mInterstitialViewController.renderAd(mInterstitialViewController.view, showReqID, placementID);
        AdCaffeManager.getInstance(mInterstitialViewController.context).isGDPRGranted();
    }
    public AdEventLogger getTracker() {
        return mTracker;
    }
    /**
     * Stores the returned bid as the current one, so a newer bid replaces an older one that was
     * never shown. If reading its fields throws, for example on a null ad, the bid listener gets
     * onFailure with that exception.
     */
    private AdNetworkLoader.AdLoadCallback loaderListener = new AdNetworkLoader.AdLoadCallback() {
        @Override
        public void onSuccess(Ad ad, String requestId) {
            try {
                adDisplayed = ad;
                price = ad.price;
                buyerType = ad.buyertype;
                requestID = requestId;
                mBidRequestListener.onSuccess(mInterstitialView);
            } catch (Exception ignored) {
                ThrowableExtension.printStackTrace(ignored);
                mBidRequestListener.onFailure(ignored);
            }
        }
        @Override
        public void onFailed(Exception e) {
            mBidRequestListener.onFailure(e);
        }
    };
    public boolean isAdChoiceClicked() {
        return isAdChoiceClicked;
    }
    public void setAdChoiceClicked(boolean adChoiceClicked) {
        isAdChoiceClicked = adChoiceClicked;
    }
    public double getPrice() {
        return price;
    }
    /**
     * Used by InterstitialViewController in the same package to read the bid it renders.
     */
    protected Ad getAdDisplayed() {
        return adDisplayed;
    }
    public void setAdDisplayed(Ad adDisplayed) {
        this.adDisplayed = adDisplayed;
    }
    /**
     * Lets other code re-enable image taps, for example after the redirect flow ends.
     */
    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
    public boolean isAdLoaded() {
        return isAdLoaded;
    }
    public String getmPlacementID() {
        return mPlacementID;
    }
    /**
     * Callbacks for the load, show, click and dismiss stages; loaded and not-ready come from
     * preload and showAd, and displayed comes from the SDK or from renderAd.
     */
    public interface InterstitialEventListener {
        void onAdNotReady();
        void onAdLoaded(InterstitialView ad);
        void onAdDisplayed();
        void onAdDismissed();
        void onAdFailed(Exception e);
        void onAdClicked();
    }
    public InterstitialEventListener getInterstitialAdListener() {
        return mInterstitialAdListener;
    }
    public void setInterstitialAdListener(InterstitialEventListener adListener) {
        mInterstitialAdListener = adListener;
    }
    /**
     * Gives the anonymous listeners below a reference to this view, since this inside them means
     * the listener itself.
     */
    private InterstitialView mInterstitialView = this;
    private Ad adDisplayed;
    private WebView imageWebView;
    private ImageButton close_button; //close the Ad
    private ImageView ad_choice_button;
    private ImageView imageView;
    private InterstitialView.InterstitialEventListener mInterstitialAdListener;
    private InterstitialViewController mInterstitialViewController;
    private InterstitialAd faceBookInterstitialAd = null;
    private Gson mGson;
    private ImageView progressBarImage;
    private TextView info;
    private RelativeLayout progressBarContainer;
    private AdNetworkLoader mLoader;
    private AdEventLogger mTracker;
    private ClickHandler mHelper;
    private BidRequestListener mBidRequestListener;
    /**
     * Every navigation in the ad web view is opened through an ACTION_VIEW intent, and returning
     * true keeps the web view from loading it. Only the first navigation after a release sends the
     * click tracker and onAdClicked. SSL errors cancel the load.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(web_click_count == 0 ) {
                //start the destination app
                final ArrayList<String> showReqIDPostBack = AdReport.getClickUrls(adDisplayed, mContext,
                        mPlacementID);
                mTracker.sendTrackingUrl(showReqIDPostBack.get(0));
                web_click_count += 1;
                mInterstitialAdListener.onAdClicked();
            }
            Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            implicit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(implicit);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the URL, the failure is only logged, but the click has
                // already been tracked.
                Log.e(AdCaffeConstants.TAG, "No activity found to open url: " + url);
            }
            return true;
        }
    };
    /**
     * Logs a reminder instead of throwing; release puts it back in place.
     */
    private final BidRequestListener defaultBidRequestListener = new BidRequestListener() {
        @Override
        public void onSuccess(AdContent ad) {
            Log.e(AdCaffeConstants.TAG, "Please set a bid request listener");
        }

        @Override
        public void onFailure(Exception e) {
            Log.e(AdCaffeConstants.TAG, "Please set a bid request listener");
        }
    };
    /**
     * Logs a reminder for each callback; init installs it, and release puts it back in place.
     */
    private final InterstitialEventListener defaultInterstitialAdListener = new InterstitialEventListener() {
        @Override
        public void onAdNotReady() {
            Log.e(AdCaffeConstants.TAG, "Please set a interstitial ad listener");
        }

        @Override
        public void onAdLoaded(InterstitialView ad) {
            Log.e(AdCaffeConstants.TAG, "Please set a interstitial ad listener");
        }

        @Override
        public void onAdDisplayed() {
            Log.e(AdCaffeConstants.TAG, "Please set a interstitial ad listener");
        }

        @Override
        public void onAdDismissed() {
            Log.e(AdCaffeConstants.TAG, "Please set a interstitial ad listener");
        }

        @Override
        public void onAdFailed(Exception e) {
            Log.e(AdCaffeConstants.TAG, "Please set a interstitial ad listener");
        }
        @Override
        public void onAdClicked() {
            Log.e(AdCaffeConstants.TAG, "Please set a interstitial ad listener");
        }
    };


}
