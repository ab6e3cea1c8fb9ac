package com.ad.adcaffe.network;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends an ad's tracking calls (plain GETs) and the SDK's reports. A call that fails is kept in
 * TrackingPrefs and sent again when AdCaffeManager starts.
 */
public class AdEventLogger {
    private final Context context;

    public AdEventLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    public void sendTrackingUrl(final String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        TrackingPrefs.getInstance(context);
        AdCaffeManager.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TrackingPrefs.editor.putString(String.valueOf(url.hashCode()), url).commit();
                    }
                }));
    }

    public void sendReport(AdReport report) {
        sendTrackingUrl(report.toUrl());
    }

    /**
     * Impression: the impression trackers and the billing URL.
     */
    public void trackImpression(Ad ad, String showRequestId, String placementId) {
        if (ad.imptracers != null) {
            for (String url : ad.imptracers) {
                sendTrackingUrl(url);
            }
        }
        sendTrackingUrl(withPrice(ad.burl, ad.price, ""));
    }

    /**
     * The bid is loaded: its win notice.
     */
    public void trackLoad(Ad ad) {
        sendTrackingUrl(withPrice(ad.nurl, ad.price, ""));
    }

    public void trackShowRequest(int type, int width, int height, String showRequestId, String placementId) {
        AdReport report = new AdReport(context);
        report.source = AdCaffeConstants.reportSource;
        report.type = String.valueOf(type);
        report.setEvent("show").setSubEvent("showrequest").setCode(width + "x" + height);
        report.setRequestId(showRequestId);
        report.setDetail(placementId);
        sendReport(report);
    }

    /**
     * The bid lost to another: its loss notice, with the auction's id, the winner and its price.
     */
    public void trackLoss(Ad ad, String auctionId, String winnerId, String requestId, double auctionPrice, String currency) {
        if (ad.lurl == null) {
            return;
        }
        sendTrackingUrl(withPrice(ad.lurl, auctionPrice, currency).replace("${AUCTION_ID}", auctionId)
                .replace("${AUCTION_WINNER}", winnerId));
    }

    private static String withPrice(String url, double price, String currency) {
        return url == null ? null : url.replace("${AUCTION_PRICE}", String.valueOf(price))
                .replace("${AUCTION_CURRENCY}", currency);
    }
}
