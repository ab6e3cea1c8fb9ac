/*
 * Opens an ad's landing page by intent, either directly through openUrl or after followRedirect
 * walks the redirect chain in an off-screen WebView. The done flag is shared by the WebView
 * callbacks and cancel, so in each followRedirect only the first of open, failure or cancel takes
 * effect. The listener hears onClick after an activity starts, and onRedirectFailed when no
 * activity handles the URL or the page load reports an error.
 */
package com.ad.adcaffe.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.adcaffe.Model.Ad;

/**
 * Opens an ad's landing URL. followRedirect first follows its redirects in a hidden WebView and
 * opens where they end: an app-store link at once, a web page once it has loaded.
 */
public class ClickHandler {
    private final Context context;
    private final AdEventLogger tracker;
    private final Ad ad;
    private final ClickListener listener;
    public WebView webView;
    private boolean done;

    public static abstract class ClickListener {
        public void onClick() {
        }

        public void onRedirectFailed() {
        }
    }

    public ClickHandler(Context context, AdEventLogger tracker, Ad ad, ClickListener listener) {
        this.context = context.getApplicationContext();
        this.tracker = tracker;
        this.ad = ad;
        this.listener = listener;
    }

    public void openUrl(String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (newTask || !(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onRedirectFailed();
            }
            return;
        }
        if (listener != null) {
            listener.onClick();
        }
    }

    public void followRedirect(String url, final boolean newTask) {
        done = false;
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String next) {
                // http and https links keep loading in the WebView so the redirect chain
                // continues; any other scheme, such as a store link, ends the chain and is opened
                // by intent.
                if (URLUtil.isNetworkUrl(next)) {
                    return false;
                }
                finish(next, newTask);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String last) {
                // The first page to finish loading counts as the destination.
                finish(last, newTask);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!done) {
                    done = true;
                    if (listener != null) {
                        listener.onRedirectFailed();
                    }
                }
            }
        });
        webView.loadUrl(url);
    }

    private void finish(String url, boolean newTask) {
        if (!done) {
            done = true;
            openUrl(url, newTask);
        }
    }

    /**
     * Setting done first makes any WebView callback still pending do nothing.
     */
    public void cancel() {
        done = true;
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
