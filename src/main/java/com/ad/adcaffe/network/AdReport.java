/*
 * Collects a report's fields in insertion order and turns them into a GET URL. The constructor
 * seeds bundle and pub, and each setter adds or overwrites one key. toUrl then adds source, type
 * and logType last and skips any null value. The static helpers derive an ad's click tracker and
 * landing URLs.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.net.Uri;

import com.ad.adcaffe.Model.Ad;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report to the AdCaffe server (a GET to url with the report's fields), sent by
 * AdEventLogger.sendReport.
 */
public class AdReport {
    public String source;
    public String url = AdCaffeConstants.REPORT_URL;
    public String type;
    public String logType;
    /**
     * Insertion order fixes the query order, and setting a key twice keeps its first position with
     * the newer value.
     */
    final Map<String, String> params = new LinkedHashMap<>();

    public AdReport(Context context) {
        params.put("bundle", context.getPackageName());
        params.put("pub", AdCaffeConstants.publisherId);
    }

    public AdReport setEvent(String event) {
        params.put("event", event);
        return this;
    }

    public AdReport setSubEvent(String subEvent) {
        params.put("subevent", subEvent);
        return this;
    }

    public AdReport setCode(String code) {
        params.put("code", code);
        return this;
    }

    public void setAction(String action) {
        params.put("action", action);
    }

    public void setReason(String reason) {
        params.put("reason", reason);
    }

    public void setErrorCode(String errorCode) {
        params.put("errorcode", errorCode);
    }

    public void setErrorMessage(String errorMessage) {
        params.put("errormsg", errorMessage);
    }

    public void setCategory(String category) {
        params.put("category", category);
    }

    public void setRequestId(String requestId) {
        params.put("reqid", requestId);
    }

    public void setDetail(String detail) {
        params.put("detail", detail);
    }

    public void setGaid(String gaid) {
        params.put("gaid", gaid);
    }

    String toUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // These three are written here, not in setters, so values assigned to the public fields
        // after construction still count, and a second toUrl call only overwrites them. For
        // trackShowRequest with type 1, a 320 by 50 size and source sdk, the query reads bundle,
        // pub, event=show, subevent=showrequest, code=320x50, reqid, detail, source=sdk, type=1;
        // logtype is dropped as null.
        params.put("source", source);
        params.put("type", type);
        params.put("logtype", logType);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * [0] the click tracker URL, [1] the landing URL.
     */
    public static ArrayList<String> getClickUrls(Ad ad, Context context, String placementId) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(getClickTrackerUrl(ad, context, placementId));
        // The list has exactly two entries; either may be null, when there is no click tracker or
        // no creative.
        urls.add(ad.ad == null ? null : ad.ad.ctaurl);
        return urls;
    }

    public static String getClickTrackerUrl(Ad ad, Context context, String placementId) {
        if (ad.clicktracers == null || ad.clicktracers.isEmpty()) {
            return null;
        }
        return Uri.parse(ad.clicktracers.get(0)).buildUpon().appendQueryParameter("tagid", placementId).build().toString();
    }
}
