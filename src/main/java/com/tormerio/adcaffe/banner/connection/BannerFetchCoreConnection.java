/*
 * Builds and sends a banner ad request for one placement and turns the server reply into a
 * BannerAdData. onStart checks the placement ID, fetches the advertising ID asynchronously, and
 * only then calls startConnection. startConnection builds a JSON body from the placement, optional
 * bid floors and device and geo data, and posts it to the "/get" endpoint. The response handler
 * stores the first ad together with the banner's size and calls onSuccess, or calls onFailed with
 * an error code. The setters must be called before start; requestCount, shared by onStart and
 * cancel, drops ad-ID replies that arrive after a cancel or a newer start.
 */
package com.tormerio.adcaffe.banner.connection;

import android.location.Location;
import android.text.TextUtils;

import com.tormerio.adcaffe.api.HSAdCaffeError;
import com.tormerio.adcaffe.banner.BannerAdData;
import com.tormerio.adcaffe.common.CoreConnection;
import com.tormerio.adcaffe.common.NetworkType;
import com.tormerio.adcaffe.common.ServerAPIConnection;
import com.tormerio.adcaffe.common.UserDataUtils;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerFetchCoreConnection extends CoreConnection {
    /**
     * Current HTTP request, kept so cancel can stop it; cancel clears it.
     */
    private HSHttpConnection connection;

    private String placementID;
    private Location location;
    private List<Double> bidFloors;

    private BannerAdData bannerAdData;

    /**
     * Raised by each onStart and each cancel; an ad-ID reply goes on only if the number it
     * captured still equals this count.
     */
    private int requestCount;

    /**
     * Sets placement id.
     *
     * @param placementID the placement id
     */
    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    /**
     * Sets location.
     *
     * @param location the location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Sets bids floors.
     *
     * @param bidsFloors the bids floors
     */
    public void setBidFloors(List<Double> bidsFloors) {
        // Copies the list so later changes by the caller do not alter the configured request; null
        // stays null and means no bids are sent.
        bidFloors = bidsFloors == null ? null : new ArrayList<>(bidsFloors);
    }

    /**
     * Gets banner ad data.
     *
     * @return the banner ad data
     */
    public BannerAdData getBannerAdData() {
        // Null until a response has been parsed successfully; it is set just before onSuccess.
        return bannerAdData;
    }

    @Override
    protected void onStart() {
        // A null or empty placement ID fails at once with Invalid_PlacementID, without fetching
        // the ad ID.
        if (TextUtils.isEmpty(placementID)) {
            onFailed(new HSError(HSAdCaffeError.Invalid_PlacementID, HSAdCaffeError.Domain));
        } else {
            // Captures this request's number, e.g. 3; if cancel or another onStart raises the
            // count to 4 before the callback runs, the stale reply is ignored.
            final int requestID = ++requestCount;
            UserDataUtils.getAdID(new UserDataUtils.GetAdIDListener() {
                @Override
                public void onGetAdSuccess(String adID) {
                    if (requestID != requestCount) {
                        return;
                    }
                    startConnection(adID);
                }

                @Override
                public void onGetAdFailed() {
                    onFailed(new HSError(HSAdCaffeError.Invalid_GoogleAdId, HSAdCaffeError.Domain));
                }
            });
        }
    }

    /**
     * Builds {ad_id, placement_id, bids?, content:{device:{carrier, connectiontype, geo?,
     * language, make, model, osv}}} and posts it. Only a failure to add the ad ID or the placement
     * ID aborts the request; other JSON errors are just printed and that field is left out.
     */
    private void startConnection(String adId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_id", adId);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailed(new HSError(HSAdCaffeError.Invalid_GoogleAdId, HSAdCaffeError.Domain));
            return;
        }

        try {
            jsonObject.put("placement_id", placementID);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailed(new HSError(HSAdCaffeError.Invalid_PlacementID, HSAdCaffeError.Domain));
            return;
        }

        // Bids are sent only when at least one floor is set, so an empty list behaves like null.
        if (bidFloors != null && bidFloors.size() > 0) {
            JSONArray bids = new JSONArray();
            for (Double bidFloor : bidFloors) {
                bids.put(bidFloor);
            }

            try {
                jsonObject.put("bids", bids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject contentJson = new JSONObject();
        JSONObject deviceJson = new JSONObject();
        // Carrier is added only when both network codes exist, because putStringIntoJson skips
        // empty values.
        putStringIntoJson(deviceJson, "carrier", getCarrier());

        try {
            deviceJson.put("connectiontype", getRTBNetworkType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject geoJson = new JSONObject();
        putStringIntoJson(geoJson, "country", UserDataUtils.getCountry());

        if (location != null) {
            try {
                geoJson.put("lat", location.getLatitude());
                geoJson.put("lon", location.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // geo is attached only if it got a country or coordinates, so an empty object is never
        // sent.
        if (geoJson.length() > 0) {
            try {
                deviceJson.put("geo", geoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        putStringIntoJson(deviceJson, "language", UserDataUtils.getLanguage());
        putStringIntoJson(deviceJson, "make", UserDataUtils.getDeviceManufacturer());
        putStringIntoJson(deviceJson, "model", UserDataUtils.getDeviceName());
        putStringIntoJson(deviceJson, "osv", UserDataUtils.getOsVersion());

        try {
            contentJson.put("device", deviceJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("content", contentJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (HSLog.isDebugging()) {
            HSLog.d("HSAdCaffe", "Fetch BannerAdData request : " + jsonObject);
        }

        // The listener below runs once this POST ends, either with a response or with a transport
        // error.
        connection = new ServerAPIConnection("/get", HttpRequest.Method.POST, jsonObject);
        connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HSHttpConnection hsHttpConnection) {
                // Success needs a parsed body with meta.code 200, a data.banner object and a
                // non-empty data.ads array. Any missing piece falls through to NoAvaibleAd.
                if (hsHttpConnection.isSucceeded()) {
                    JSONObject bodyJson = hsHttpConnection.getBodyJSON();
                    if (bodyJson != null) {
                        if (HSLog.isDebugging()) {
                            HSLog.d("HSAdCaffe", "Fetch BannerAdData response : " + bodyJson);
                        }
                        JSONObject metaJson = bodyJson.optJSONObject("meta");
                        if (metaJson != null && metaJson.optInt("code") == 200) {
                            JSONObject dataJson = bodyJson.optJSONObject("data");
                            if (dataJson != null) {
                                JSONObject bannerJson = dataJson.optJSONObject("banner");
                                if (bannerJson != null) {
                                    // The size comes from data.banner, not from the ad itself; a
                                    // missing w or h becomes 0.
                                    int width = bannerJson.optInt("w");
                                    int height = bannerJson.optInt("h");

                                    JSONArray ads = dataJson.optJSONArray("ads");
                                    if (ads != null && ads.length() > 0) {
                                        try {
                                            // Only the first ad is used; any further ads in the
                                            // array are ignored.
                                            BannerAdData adData = new BannerAdData(ads.getJSONObject(0));
                                            adData.setHeight(height);
                                            adData.setWidth(width);
                                            bannerAdData = adData;

                                            // The return skips the NoAvaibleAd report below.
                                            onSuccess();
                                            return;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                onFailed(new HSError(HSAdCaffeError.NoAvaibleAd, HSAdCaffeError.Domain));
            }

            @Override
            public void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError) {
                // Transport errors are passed on with their own error instead of NoAvaibleAd.
                onFailed(hsError);
            }
        });

        connection.startAsync();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Raising the count drops a pending ad-ID reply from onStart, since at that stage no HTTP
        // request exists yet to cancel.
        requestCount++;

        if (connection != null) {
            connection.cancel();
            connection = null;
        }
    }

    /**
     * Adds the pair only when both key and value are non-empty, so missing device data leaves the
     * key out instead of sending an empty string.
     */
    private void putStringIntoJson(JSONObject jsonObject, String key, String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the network type to the integer sent as connectiontype: 2G to 4, 3G to 5, 4G to 6, Wifi
     * to 2, and Unknown or any other value to 0.
     */
    private int getRTBNetworkType() {
        int result = 0;

        String networkType = UserDataUtils.getNetwork();
        if (!TextUtils.equals(networkType, NetworkType.Unknown)) {
            if (TextUtils.equals(networkType, NetworkType.Cell_2G)) {
                result = 4;
            } else if (TextUtils.equals(networkType, NetworkType.Cell_3G)) {
                result = 5;
            } else if (TextUtils.equals(networkType, NetworkType.Cell_4G)) {
                result = 6;
            } else if (TextUtils.equals(networkType, NetworkType.Wifi)) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * Joins the two codes with a dash, e.g. "123" and "45" give "123-45"; if either code is empty
     * the result is empty and the carrier field is omitted.
     */
    private String getCarrier() {
        String mcc = UserDataUtils.getMobileCountryCode();
        String mnc = UserDataUtils.getMobileNetworkCode();

        String result = "";
        if (!TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(mnc)) {
            result = mcc + "-" + mnc;
        }

        return result;
    }
}
