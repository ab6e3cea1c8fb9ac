/*
 * Builds bid requests for an ad server, posts them as JSON, and turns each answer into cached ads,
 * a callback result, or a failure report. Each request method assembles an AdRequest with a fresh
 * id, one impression, app, device, regs and user data. It serializes the request with the shared
 * Gson into a JSONObject and hands a Volley POST to the queue owned by AdCaffeManager, with one
 * attempt and a 10-second timeout. requestDefaultAd fills AdPool, while the interstitial, native
 * and banner loaders pass the first ad of the first impression to an AdLoadCallback.
 * requestDefaultAd and loadInterstitial also send AdReport objects through AdEventLogger on
 * failure or empty responses.
 */
package com.ad.adcaffe.network;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.AdCaffeResponse;
import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.Model.Ext;
import com.ad.adcaffe.Model.FaceBookUserExt;
import com.ad.adcaffe.Model.ResponseImp;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.AdContent;
import com.ad.adcaffe.adview.interstitial.InterstitialView;
import com.ad.adcaffe.adview.native_ad.NativeAdAdapter;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.adview.utils.AdUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdNetworkLoader class
 */
public final class AdNetworkLoader {

    /**
     * Built once per loader from the application context; the response handlers below create their
     * own AdEventLogger for each report rather than using this field.
     */
    private AdEventLogger eventLogger;

    /**
     * Always the application context (set in the constructor), so the anonymous listeners that
     * capture it keep no Activity reachable while a request waits in the queue.
     */
    Context context;

    /**
     * One Gson instance serves every request builder and response handler of this loader; Gson
     * instances can be shared across threads.
     */
    Gson gson;

    /**
     * AdNetworkLoader constructor
     */
    public AdNetworkLoader(Context context) {
        // A null context throws here, before any field is set.
        this.context = context.getApplicationContext();
        this.eventLogger = new AdEventLogger(this.context);
        this.gson = new Gson();
    }

    /**
     * resolve view type
     */
    public static void resolveViewType(AdCaffeView view) {
        // The switch reads view.getType() directly, so a null view, or a null type, throws
        // NullPointerException before any case is reached.
        switch (view.getType()) {
            case BANNER:
                break;
            case INTERSTITIAL:
                break;
            default:
                break;
        }
    }

    /**
     * Bids for the view's placement, then preloads the won bid; the view's listener hears the
     * outcome.
     */
    public static void load(final InterstitialView view) {
        // The bid uses the view's own placement id; preload runs only after a successful bid, and
        // a failed bid skips preload and goes straight to the view's interstitial listener.
        view.requestBid(view.getmPlacementID(), new BidRequestListener() {
            @Override
            public void onSuccess(AdContent content) {
                view.preload();
            }

            @Override
            public void onFailure(Exception e) {
                view.getInterstitialAdListener().onAdFailed(e);
            }
        });
    }

    /**
     * request Default Ad
     */
    public final void requestDefaultAd() {
        // The random id is captured by every listener below, so each report sent for this request
        // carries the same id the server received.
        final String requestId = UUID.randomUUID().toString();

        AdRequest adRequest = new AdRequest();
        adRequest.setId(requestId);
        adRequest.setAt(1);
        // This request sets the test flag to 1 and a tmax of 2000, whereas the other loaders send
        // 0 and 5000.
        adRequest.setTest(1);
        adRequest.setTmax(2000);

        int defaultScreenWidth = AdCaffeManager.getInstance(context).getScreenWidth();
        int defaultScreenHeight = AdCaffeManager.getInstance(context).getScreenHeight();
        // Unlike the other loaders, the impression here has width and height 0; the screen size
        // read above goes only into the device entry.
        adRequest.addImp("YOUR_PLACEMENT_ID", 0, 0, 2);

        // ApplicationInfo.name holds the manifest's Application class name and is null when none
        // is declared, so the app name sent may be null.
        String appName = context.getApplicationInfo().name;
        String appPackageName = context.getPackageName();
        adRequest.addApp(appName, null, "com.example.app", null);

        // getDisplayLanguage gives the language name in the current locale, for example "English",
        // not an ISO code; getCountry gives a code such as "US" and can be empty.
        String defaultLanguage = Locale.getDefault().getDisplayLanguage();
        String defaultCountry = Locale.getDefault().getCountry();
        adRequest.addDevice(defaultLanguage, 0, null, defaultScreenWidth, defaultScreenHeight,
                null, AdUtils.getNetworkType(context), AdUtils.getCarrierName(context),
                AdUtils.isGdpr(context), AdUtils.getIPAddress(true),
                AdUtils.getDeviceType(context), defaultCountry);

        adRequest.addRegs(0);

        FaceBookUserExt ext = new FaceBookUserExt();
        // This loader takes the user token from the static AdCaffeManager.fbToken; the other three
        // ask a content provider for it.
        ext.id = AdCaffeManager.fbToken;
        adRequest.addUser(null, ext);

        gson.toJson(adRequest, AdRequest.class);

        try {
            // The request goes through Gson text and back into an org.json JSONObject because
            // JsonObjectRequest takes a JSONObject body; if parsing fails the catch below prints
            // the error and nothing is sent or reported.
            JSONObject jsonAdRequest = new JSONObject(gson.toJson(adRequest, AdRequest.class));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, AdCaffeConstants.AD_REQUEST_URL, jsonAdRequest,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject jsonResponse) {
                                    // Counts ads cached so far across all impressions of this
                                    // response, not per impression.
                                    int success = 0;
                                    try {
                                        final AdCaffeResponse adCaffeResponse = gson.fromJson(jsonResponse.toString(),
                                                AdCaffeResponse.class);
                                        // A null adResp is treated as no fill and reported with
                                        // code 2002 instead of filling the pool.
                                        if (adCaffeResponse.adResp != null) {
                                            // A null imp or ads list throws NullPointerException,
                                            // which the outer catch only prints, so no ad after
                                            // that point is cached.
                                            for (final ResponseImp responseImp : adCaffeResponse.adResp.imp) {
                                                for (final Ad ad : responseImp.ads) {
                                                    // The check comes before caching, so at most two ads
                                                    // are stored: success 0 caches and becomes 1, 1
                                                    // caches and becomes 2, and the third ad sees 2 > 1.
                                                    // The break leaves only the inner loop, but each
                                                    // later impression breaks on its first ad, so the
                                                    // total stays 2.
                                                    if (success > 1) {// only cache first two fill ads
                                                        break;
                                                    }
                                                    // Ads with isadm 0 are cached and also have their
                                                    // first URL image fetched into Glide, with disk
                                                    // caching off; other ads are only cached.
                                                    if (ad.isadm == 0) {
                                                        // The ad enters the pool before the image fetch
                                                        // starts, so a later image failure leaves it pooled
                                                        // and only sends a 2003 report.
                                                        AdPool.getInstance(context).cacheAd(ad);
                                                        // An empty urls list throws
                                                        // IndexOutOfBoundsException here, after the ad is
                                                        // already pooled; the outer catch prints it and the
                                                        // remaining ads are skipped.
                                                        Glide.with(context).load(ad.ad.urls.get(0))
                                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                .listener(new RequestListener<String, GlideDrawable>() {
                                                                    @Override
                                                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                                                                        // Returning false lets Glide deliver the loaded
                                                                        // image to its target as usual.
                                                                        return false;
                                                                    }

                                                                    @Override
                                                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                                                               boolean isFirstResource) {
                                                                        // Image fetch failures are reported with code 2003,
                                                                        // tied to this request's id; the exception message
                                                                        // is added only when there is one.
                                                                        final AdReport report = new AdReport(context);
                                                                        report.url = AdCaffeConstants.REPORT_URL;
                                                                        report.setCategory("load");
                                                                        report.setAction("resourcefail");
                                                                        report.setCode("2003");
                                                                        report.setRequestId(requestId);
                                                                        if (e != null && e.getMessage() != null) {
                                                                            report.setDetail(e.getMessage());
                                                                        }
                                                                        // The advertising id is attached only when GDPR
                                                                        // consent is recorded as granted in AdCaffeManager.
                                                                        if (AdCaffeManager.getInstance(context).isGDPRGranted()) {
                                                                            report.setGaid(AdCaffeManager.getInstance(context).getGaid());
                                                                        }
                                                                        new AdEventLogger(context).sendReport(report);
                                                                        // Returning false leaves the failure for Glide to
                                                                        // pass on to the target as usual.
                                                                        return false;
                                                                    }
                                                                })
                                                                .preload();
                                                        success++;
                                                    } else {
                                                        AdPool.getInstance(context).cacheAd(ad);
                                                        success++;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Empty fill is reported with code 2002, and the
                                            // detail carries the whole response.
                                            final AdReport report = new AdReport(context);
                                            report.url = AdCaffeConstants.REPORT_URL;
                                            report.setCategory("load");
                                            report.setAction("loadnoad");
                                            report.setCode("2002");
                                            report.setRequestId(requestId);
                                            // The single-argument URLEncoder.encode uses the
                                            // platform default charset and turns the JSON into a
                                            // form-encoded string, for example spaces become "+".
                                            report.setDetail(URLEncoder.encode(jsonResponse.toString()));
                                            if (AdCaffeManager.getInstance(context).isGDPRGranted()) {
                                                report.setGaid(AdCaffeManager.getInstance(context).getGaid());
                                            }
                                            new AdEventLogger(context).sendReport(report);
                                        }
                                    } catch (Exception e) {
                                        // Any parse or data error in the response is only printed;
                                        // no report is sent and the pool keeps whatever was cached
                                        // before the error.
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network-level failures are reported with code 2001.
                            final AdReport report = new AdReport(context);
                            report.url = AdCaffeConstants.REPORT_URL;
                            report.setCategory("load");
                            report.setAction("loadfail");
                            report.setCode("2001");
                            report.setRequestId(requestId);
                            if (AdCaffeManager.getInstance(context).isGDPRGranted()) {
                                report.setGaid(AdCaffeManager.getInstance(context).getGaid());
                            }
                            // The status code is added only when the server answered; Volley
                            // leaves networkResponse null for timeouts and lost connections, so
                            // those reports carry no detail.
                            if (error != null && error.networkResponse != null) {
                                report.setDetail("" + error.networkResponse.statusCode);
                            }
                            new AdEventLogger(context).sendReport(report);
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            // A new header map is built on each call and sent alongside the JSON
                            // body.
                            Map<String, String> mHeaders = new HashMap<String, String>();
                            mHeaders.put("Content-Type", "application/json");
                            mHeaders.put("Accept", "application/json");
                            return mHeaders;
                        }
                    };
            // Timeout 10000 ms and zero retries mean one attempt; with no retries the backoff
            // multiplier never applies.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The method returns as soon as the request is queued; every result arrives later in
            // the listeners above.
            AdCaffeManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * request interstitial ad
     */
    public final void loadInterstitial(final AdLoadCallback callback,
                                       final String placementId) {
        // This id is passed back to the caller through onSuccess, which ties the ad to reports for
        // the same request.
        final String requestId = UUID.randomUUID().toString();

        AdRequest adRequest = new AdRequest();
        adRequest.setId(requestId);
        adRequest.setAt(1);
        adRequest.setTest(0);
        adRequest.setTmax(5000);

        int screenWidth = AdCaffeManager.getInstance(context).getScreenWidth();
        int screenHeight = AdCaffeManager.getInstance(context).getScreenHeight();
        // The impression is sized to the full screen width and height taken from AdCaffeManager.
        adRequest.addImp(placementId, screenWidth, screenHeight, 2);

        String appName = context.getApplicationInfo().name;
        String appPackageName = context.getPackageName();
        adRequest.addApp(appName, null, appPackageName, null);

        long currentTimeMillis = System.currentTimeMillis();
        // Only this loader hands the current time to AdCaffeManager.checkFbToken before building
        // the user entry.
        AdCaffeManager.getInstance(context).checkFbToken(currentTimeMillis);
        String defaultLanguage = Locale.getDefault().getDisplayLanguage();
        String defaultCountry = Locale.getDefault().getCountry();
        adRequest.addDevice(defaultLanguage, 0, null, screenWidth, screenHeight,
                null, AdUtils.getNetworkType(context), AdUtils.getCarrierName(context),
                AdUtils.isGdpr(context), AdUtils.getIPAddress(true),
                AdUtils.getDeviceType(context), defaultCountry);

        adRequest.addRegs(0);

        FaceBookUserExt ext = new FaceBookUserExt();
        // The token is fetched synchronously from a content provider through ContentResolver.call,
        // on the calling thread. A null bundle gives an empty id; a bundle without "fb_token"
        // gives null.
        Uri uri = AdUtils.generateProviderUri(context);
        Bundle resultBundle = context.getApplicationContext().getContentResolver().
                call(uri,
                        "METHOD_GET_FB_TOKEN",
                        null,
                        null);
        if (resultBundle != null) {
            ext.id = resultBundle.getString("fb_token");
        } else {
            ext.id = "";
        }
        adRequest.addUser(null, ext);
        // Only this loader sets the request ext, filling sspid from the static
        // AdCaffeManager.mSspid.
        final Ext ex = new Ext();
        ex.sspid = AdCaffeManager.mSspid;
        adRequest.setExt(ex);
        gson.toJson(adRequest, AdRequest.class);

        try {
            JSONObject jsonAdRequest = new JSONObject(gson.toJson(adRequest, AdRequest.class));
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, AdCaffeConstants.AD_REQUEST_URL, jsonAdRequest,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject jsonResponse) {
                                    try {
                                        final AdCaffeResponse adCaffeResponse = gson.fromJson(jsonResponse.toString(),
                                                AdCaffeResponse.class);
                                        if (adCaffeResponse.adResp != null) {
                                            // Only the first ad of the first impression is used.
                                            // An empty imp or ads list throws, and the catch below
                                            // reports that to the callback as a failure.
                                            final Ad ad = adCaffeResponse.adResp.imp.get(0).ads.get(0);
                                            if (ad != null) {
                                                callback.onSuccess(ad, requestId);
                                            } else {
                                                callback.onFailed(new Exception("No fill"));
                                            }
                                        } else {
                                            // Empty fill is both reported with code 2002 and
                                            // passed to the callback as a failure.
                                            final AdReport report = new AdReport(context);
                                            report.url = AdCaffeConstants.REPORT_URL;
                                            report.setCategory("load");
                                            report.setAction("loadnoad");
                                            report.setCode("2002");
                                            report.setRequestId(requestId);
                                            report.setDetail(URLEncoder.encode(jsonResponse.toString()));
                                            if (AdCaffeManager.getInstance(context).isGDPRGranted()) {
                                                report.setGaid(AdCaffeManager.getInstance(context).getGaid());
                                            }
                                            new AdEventLogger(context).sendReport(report);
                                            callback.onFailed(new Exception("No Interstitial Ad returns"));
                                        }
                                    } catch (Exception e) {
                                        // The catch also covers callback.onSuccess, so an
                                        // exception thrown inside the caller's onSuccess leads to
                                        // onFailed being called after it.
                                        callback.onFailed(new Exception("No fill Caused by Exception (in)"));
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            final AdReport report = new AdReport(context);
                            report.url = AdCaffeConstants.REPORT_URL;
                            report.setCategory("load");
                            report.setAction("loadfail");
                            report.setCode("2001");
                            report.setRequestId(requestId);
                            if (AdCaffeManager.getInstance(context).isGDPRGranted()) {
                                report.setGaid(AdCaffeManager.getInstance(context).getGaid());
                            }
                            if (error != null && error.networkResponse != null) {
                                report.setDetail("" + error.networkResponse.statusCode);
                            }
                            new AdEventLogger(context).sendReport(report);
                            // The Volley error is kept as the cause of the exception the caller
                            // receives.
                            callback.onFailed(new Exception(error));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> mHeaders = new HashMap<>();
                            mHeaders.put("Content-Type", "application/json");
                            mHeaders.put("Accept", "application/json");
                            return mHeaders;
                        }
                    };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AdCaffeManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // Unlike the native and banner loaders, a failure to build the JSON body still tells
            // the callback.
            callback.onFailed(new Exception("No fill when exception (out)"));
        }
    }

    /**
     * load NativeAd
     */
    public final void loadNativeAd(final AdLoadCallback callback,
                                   final String placementId,
                                   final NativeAdAdapter adapter) {
        final String requestId = UUID.randomUUID().toString();

        AdRequest adRequest = new AdRequest();
        adRequest.setId(requestId);
        adRequest.setAt(1);
        adRequest.setTest(0);
        adRequest.setTmax(5000);

        int screenWidth = AdCaffeManager.getInstance(context).getScreenWidth();
        int screenHeight = AdCaffeManager.getInstance(context).getScreenHeight();
        // The impression takes the adapter's material size rather than the screen size, so adapter
        // must be non-null.
        adRequest.addImp(placementId, adapter.getMaterialWidth(),
                adapter.getMaterialHeight(),
                3);
        String appName = context.getApplicationInfo().name;
        String appPackageName = context.getPackageName();
        adRequest.addApp(appName, null, appPackageName, null);
        String defaultLanguage = Locale.getDefault().getDisplayLanguage();
        int defaultNetworkType = AdUtils.getNetworkType(context);
        String defaultCarrierName = AdUtils.getCarrierName(context);
        String defaultIpAddress = AdUtils.getIPAddress(true);
        int defaultDeviceType = AdUtils.getDeviceType(context);
        String defaultCountry = Locale.getDefault().getCountry();
        // The device entry still uses the full screen size, independent of the impression size
        // above.
        adRequest.addDevice(defaultLanguage, 0, null, screenWidth, screenHeight, null, defaultNetworkType, defaultCarrierName, AdUtils.isGdpr(context), defaultIpAddress, defaultDeviceType, defaultCountry);

        adRequest.addRegs(0);

        FaceBookUserExt ext = new FaceBookUserExt();
        Uri uri = AdUtils.generateProviderUri(context);
        // Same provider lookup as loadInterstitial: null bundle gives "", a missing key gives
        // null.
        Bundle resultBundle = context.getApplicationContext().getContentResolver().
                call(uri,
                        "METHOD_GET_FB_TOKEN",
                        null,
                        null);
        if (resultBundle != null) {
            ext.id = resultBundle.getString("fb_token");
        } else {
            ext.id = "";
        }
        adRequest.addUser(null, ext);
        gson.toJson(adRequest, AdRequest.class);
        try {
            JSONObject jsonAdRequest = new JSONObject(gson.toJson(adRequest, AdRequest.class));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, AdCaffeConstants.AD_REQUEST_URL, jsonAdRequest,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject jsonResponse) {
                                    try {

                                        String text = jsonResponse.toString();
                                        if (text != null) {
                                            int maxLogStringSize = 4000;
                                            for (int i = 0; i < text.length(); i += maxLogStringSize) {
                                                if (text.length() <= i + maxLogStringSize) {
                                                    String partialText = text.substring(i);
                                                } else {
                                                    String partialText = text.substring(i, i + maxLogStringSize);
                                                }
                                            }
                                        }

                                        final AdCaffeResponse adCaffeResponse = gson.fromJson(jsonResponse.toString(),
                                                AdCaffeResponse.class);
                                        if (adCaffeResponse.adResp != null) {
                                            // As in loadInterstitial, only the first ad of the
                                            // first impression is delivered; empty lists throw
                                            // into the catch below.
                                            final Ad ad = adCaffeResponse.adResp.imp.get(0).ads.get(0);
                                            if (ad != null) {
                                                callback.onSuccess(ad, requestId);
                                            } else {
                                                callback.onFailed(new Exception("No fill"));
                                            }
                                        } else {
                                            // No report is sent for empty fill here; the caller
                                            // only gets the failure.
                                            callback.onFailed(new Exception("No fill"));
                                        }
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                        // The original exception reaches the caller unchanged,
                                        // unlike the interstitial and banner loaders, which
                                        // replace it.
                                        callback.onFailed(e);
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The Volley error and any status code are dropped; the caller only
                            // sees a fixed message.
                            callback.onFailed(new Exception("No Response from server"));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> mHeaders = new HashMap<>();
                            mHeaders.put("Content-Type", "application/json");
                            mHeaders.put("Accept", "application/json");
                            return mHeaders;
                        }
                    };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AdCaffeManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            // A failure to build the JSON body is only printed; the callback is never called.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * load BannerAd
     */
    public final void loadBannerAd(final AdLoadCallback callback,
                                   String placementId,
                                   boolean isRectangular) {
        final String requestId = UUID.randomUUID().toString();
        AdRequest adRequest = new AdRequest();
        adRequest.setId(requestId);
        adRequest.setAt(1);
        adRequest.setTest(0);
        adRequest.setTmax(5000);

        int screenWidth = AdCaffeManager.getInstance(context).getScreenWidth();
        int screenHeight = AdCaffeManager.getInstance(context).getScreenHeight();
        // Rectangular banners ask for 300x250, others for 320x50; the screen size goes only into
        // the device entry.
        if (isRectangular) {
            adRequest.addImp(placementId, 300, 250, 1);
        } else {
            adRequest.addImp(placementId, 320, 50, 1);
        }
        String appName = context.getApplicationInfo().name;
        String appPackageName = context.getPackageName();
        adRequest.addApp(appName, null, appPackageName, null);
        String defaultLanguage = Locale.getDefault().getDisplayLanguage();
        int defaultNetworkType = AdUtils.getNetworkType(context);
        String defaultCarrierName = AdUtils.getCarrierName(context);
        String defaultIpAddress = AdUtils.getIPAddress(true);
        int defaultDeviceType = AdUtils.getDeviceType(context);
        String defaultCountry = Locale.getDefault().getCountry();
        adRequest.addDevice(defaultLanguage, 0, null, screenWidth, screenHeight, null, defaultNetworkType, defaultCarrierName, AdUtils.isGdpr(context), defaultIpAddress, defaultDeviceType, defaultCountry);
        adRequest.addRegs(0);

        FaceBookUserExt ext = new FaceBookUserExt();
        Uri uri = AdUtils.generateProviderUri(context);
        Bundle resultBundle = context.getApplicationContext().getContentResolver().
                call(uri,
                        "METHOD_GET_FB_TOKEN",
                        null,
                        null);
        if (resultBundle != null) {
            ext.id = resultBundle.getString("fb_token");
        } else {
            ext.id = "";
        }
        adRequest.addUser(null, ext);
        gson.toJson(adRequest, AdRequest.class);
        try {
            JSONObject jsonAdRequest = new JSONObject(gson.toJson(adRequest, AdRequest.class));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, AdCaffeConstants.AD_REQUEST_URL, jsonAdRequest,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject jsonResponse) {
                                    try {
                                        final AdCaffeResponse adCaffeResponse = gson.fromJson(jsonResponse.toString(),
                                                AdCaffeResponse.class);
                                        if (adCaffeResponse.adResp != null) {
                                            // Only the first ad of the first impression is
                                            // delivered; empty lists throw into the catch below.
                                            final Ad ad = adCaffeResponse.adResp.imp.get(0).ads.get(0);
                                            if (ad != null) {
                                                callback.onSuccess(ad, requestId);
                                            } else {
                                                callback.onFailed(new Exception("No fill"));
                                            }
                                        } else {
                                            callback.onFailed(new Exception("No fill"));
                                        }
                                    } catch (Exception e) {
                                        // Any parse or data error, and any exception thrown from
                                        // the caller's onSuccess, is replaced by one fixed
                                        // message.
                                        callback.onFailed(new Exception("Load Banner Error"));
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors reach the caller with a fixed message and no status
                            // code.
                            callback.onFailed(new Exception("No Response from Server"));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> mHeaders = new HashMap<>();
                            mHeaders.put("Content-Type", "application/json");
                            mHeaders.put("Accept", "application/json");
                            return mHeaders;
                        }
                    };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AdCaffeManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            // As in loadNativeAd, a JSON build failure is only printed and the callback is never
            // called.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * load callback
     */
    public interface AdLoadCallback {
        /**
         * on success
         */
        void onSuccess(Ad ad, String requestId);

        /**
         * on failed
         */
        void onFailed(Exception e);
    }
}
