/*
 * WebChromeClient that answers every JavaScript alert, confirm, prompt and before-unload dialog by
 * confirming it at once.
 */
package com.ad.adcaffe.adview.utils;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JsAutoConfirmChromeClient extends WebChromeClient {
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true after confirm tells the WebView the dialog was handled, so no native
        // dialog is shown and the page script continues.
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm();
        return true;
    }
}
