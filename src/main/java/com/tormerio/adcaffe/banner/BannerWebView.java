/*
 * A WebView that renders the HTML markup of one banner ad at the ad's size and reports to a single
 * listener. Its WebViewClient records each loaded resource URL and each load or SSL error. When
 * the page finishes, it reports failure with the collected errors, or success with the distinct
 * resource URLs. A GestureDetector sets a flag on a single tap; only after that is a navigation
 * treated as a click, forwarded to the listener and opened through an ACTION_VIEW intent. No
 * navigation ever happens inside the view.
 */
package com.tormerio.adcaffe.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormerio.commons.utils.AdResult;
import com.tormerio.commons.utils.Logger;
import com.tormerio.adcaffe.api.AdCaffeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BannerWebView extends WebView {

    private BannerAdData bannerAdData;
    private BannerWebViewListener listener;
    private GestureDetector gestureDetector;
    /**
     * Set by the first single tap and never reset, so after that every navigation counts as a
     * click.
     */
    private boolean clicked;
    /**
     * Holds both WebResourceError and SslError objects, hence Object; errors are never cleared.
     */
    private List<Object> errors = new ArrayList<>();
    /**
     * A set, so a URL loaded several times is reported once.
     */
    private Set<String> loadedResources = new HashSet<>();

    public interface BannerWebViewListener {

        void onLoaded(BannerWebView banner, List<String> urls);

        void onFailed(BannerWebView banner, AdResult error);

        void onClicked(BannerWebView banner);
    }

    public BannerWebView(Context context) {
        super(context);

        getSettings().setSupportZoom(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                loadedResources.add(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    // Any recorded error, including one for a subresource, turns the whole load
                    // into a failure.
                    if (errors.size() > 0) {
                        Map<String, Object> extras = new HashMap<>();
                        // Passes a copy, so errors added later do not change the result already
                        // reported.
                        extras.put(AdCaffeConstants.ERRORS_KEY, new ArrayList<>(errors));
                        listener.onFailed(BannerWebView.this, new AdResult(AdCaffeConstants.LOAD_ERROR_CODE, AdCaffeConstants.ERROR_MESSAGE, extras));
                    } else {
                        listener.onLoaded(BannerWebView.this, new ArrayList<String>(loadedResources));
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Logger.isDebugging()) {
                    Logger.log("HSAdCaffe", "onReceivedError : " + error);
                }
                errors.add(error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the request instead of proceeding past the certificate error; debug
                // builds then throw after logging.
                handler.cancel();
                if (Logger.isDebugging()) {
                    Logger.log("HSAdCaffe", "onReceivedError : " + error);
                    throw new AssertionError();
                }
                errors.add(error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (clicked) {
                    if (listener != null) {
                        listener.onClicked(BannerWebView.this);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
                // Always true, so the WebView never navigates by itself; clicks open outside
                // through the intent.
                return true;
            }
        });
        getSettings().setJavaScriptEnabled(true);

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clicked = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // Transparent, so only the ad's own content is visible.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void loadAd(BannerAdData adData) {
        // One ad per instance: a second call is logged and ignored.
        if (bannerAdData != null) {
            Logger.log("HSAdCaffe", "BannerWebView should not be load twice");
            return;
        }
        bannerAdData = adData;
        // Requires the view to already have layout params, which it gets once it is added to a
        // parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Converts dp to px with rounding: 320 dp at density 2.625 gives 840 + 0.5, truncated to
        // 840.
        layoutParams.width = (int) (bannerAdData.getWidth() * getContext().getResources().getDisplayMetrics().density + 0.5f);
        layoutParams.height = (int) (bannerAdData.getHeight() * getContext().getResources().getDisplayMetrics().density + 0.5f);
        setLayoutParams(layoutParams);

        loadDataWithBaseURL(null,  bannerAdData.getAdm(), "text/html", "utf8", null);
    }

    public BannerAdData getBannerAdData() {
        return bannerAdData;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored and super still handles the event, so the page scrolls
        // and taps as usual.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setListener(BannerWebViewListener listener) {
        this.listener = listener;
    }
}
