/*
 * Loads native ads from AppLovin's HTTP ad endpoint without an SDK. loadAd takes the first
 * placement id and fetches the advertising id; in that callback it builds a request URL from
 * device model, OS release, local IPv4 address and locale, and hands it to loadAdFromUrl, which
 * sends it asynchronously. parseResponse turns the XML body into AppLovinNativeInfo records, and
 * each non-null record is wrapped in an AppLovinNativeAd and reported through notifyLoaded. A
 * missing response, a failed connection or an empty result goes to notifyFailed instead.
 */
package com.bravoria.adadapter.AppLovinAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.tormerio.commons.connection.HttpConnection;
import com.tormerio.commons.region.RegionManager;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;
import com.tormerio.libcommon.utils.AdvertisingIdHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class AppLovinNativeAdapter extends AcbNativeAdapter {

    private static final String TAG = "AppLovinAdapter_TAG";
    /**
     * When true, loadAd appends "&require=video" to the request; nothing in this class changes it
     * from false.
     */
    private boolean requireVideo = false;
    /**
     * Set in loadAd before the asynchronous advertising-id lookup and read later inside that
     * callback, so the URL uses the id from the most recent loadAd call.
     */
    private String placementId;

    public AppLovinNativeAdapter(Context context, AdConfig adtionalItem) {
        super(context, adtionalItem);
    }

    // Parses the AppLovin XML response; on a parse error the ads read so far are returned.
    private List<AppLovinNativeInfo> parseResponse(InputStream inputStream) {
        XmlPullParser parser = Xml.newPullParser();
        List<AppLovinNativeInfo> nativeInfoList = new ArrayList<>();
        // Holds the ad between an Ad start tag and its end tag, and is null outside one; values
        // found outside any Ad element are still read, then dropped by the null checks.
        AppLovinNativeInfo nativeInfo = null;
        try {
            // The body is read as UTF-8 whatever encoding the XML declares.
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            Logger.debug(TAG, "resolveApplovinServerResponse(), eventType = " + eventType);
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Logger.debug(TAG, "while start, eventType = " + eventType);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, "resolveApplovinServerResponse(), START_TAG, parser.getName() = " + parser.getName());
                        }
                        // Each Ad start tag replaces the current record, so if a second Ad opens
                        // before the first closes, the first record is lost without being added.
                        if (TextUtils.equals(parser.getName(), "Ad")) {
                            Logger.debug(TAG, "resolveApplovinServerResponse(), Tag is Ad, create new ApplovinNativeInfo");
                            nativeInfo = new AppLovinNativeInfo();
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Image")) {

                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the parser.next() at the bottom of the loop moves past the
                            // element; an Image whose type is neither main nor icon is not read
                            // here, and its text event falls to default.
                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "main")) {
                                String mainImageUrl = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), imageUrl = " + mainImageUrl);
                                if (nativeInfo != null) {
                                    nativeInfo.setImageUrl(mainImageUrl);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "icon")) {
                                String iconImageUrl = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), iconUrl = " + iconImageUrl);
                                if (nativeInfo != null) {
                                    nativeInfo.setIconUrl(iconImageUrl);
                                }
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Video")) {
                            String url = parser.nextText();
                            Logger.debug(TAG, "resolveApplovinServerResponse(), videoUrl = " + url);
                            if (nativeInfo != null) {
                                nativeInfo.setVideoUrl(url);
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Text")) {

                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "headline")) {
                                String title = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), title = " + title);
                                if (nativeInfo != null) {
                                    nativeInfo.setTitle(title);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "main")) {
                                String description = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), description = " + description);
                                if (nativeInfo != null) {
                                    nativeInfo.setDescription(description);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "cta")) {
                                String callToAction = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), callToAction = " + callToAction);
                                if (nativeInfo != null) {
                                    nativeInfo.setCallToAction(callToAction);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "rating")) {
                                String rating = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), rating = " + rating);
                                if (nativeInfo != null) {
                                    // Float.valueOf throws NumberFormatException on non-numeric
                                    // rating text; the outer catch then stops parsing, and the
                                    // list holds only ads whose Ad end tag was already reached.
                                    nativeInfo.setRating(Float.valueOf(rating).floatValue());
                                }
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Action")) {
                            String clickUrl = parser.nextText();
                            Logger.debug(TAG, "resolveApplovinServerResponse(), clickUrl = " + clickUrl);
                            if (nativeInfo != null) {
                                nativeInfo.setClickUrl(clickUrl);
                            }
                            break;
                        } else if (TextUtils.equals(parser.getName(), "Tracker")) {

                            if (TextUtils.equals(parser.getAttributeValue("", "type"), "impression")) {
                                String impression = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), impression = " + impression);
                                if (nativeInfo != null) {
                                    nativeInfo.setImpressionTracker(impression);
                                }
                            } else if (TextUtils.equals(parser.getAttributeValue("", "type"), "completion")) {
                                String completion = parser.nextText();
                                Logger.debug(TAG, "resolveApplovinServerResponse(), completion = " + completion);
                                if (nativeInfo != null) {
                                    nativeInfo.setCompletionTracker(completion);
                                }
                            }
                        }
                        // Tags with other names, and Tracker types other than impression and
                        // completion, end up here without being read.
                        break;
                    case XmlPullParser.END_TAG:
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, "resolveApplovinServerResponse(), END_TAG, parser.getName() = " + parser.getName());
                        }
                        if (TextUtils.equals(parser.getName(), "Ad")) {
                            // A record only reaches the list when its Ad element closes. An end
                            // tag with no open Ad adds null, which loadAdFromUrl skips.
                            nativeInfoList.add(nativeInfo);
                            nativeInfo = null;
                        }
                        break;
                    default:
                        Logger.debug(TAG, "resolveApplovinServerResponse(), default:");
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on both the normal and the exception path.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "resolveApplovinServerResponse(), finally{}");
        }
        return nativeInfoList;
    }

    private void loadAdFromUrl(final String requestUrl) {
        Logger.debug(TAG, "onLoad, the requestUrl is " + requestUrl);
        // The listener is registered before startAsync, and the outcome arrives through one of its
        // two methods.
        HttpConnection requestWorker = new HttpConnection(requestUrl);
        requestWorker.setConnectionFinishedListener(new HttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HttpConnection connectionWorker) {
                ErrorInfo connectionError = null;
                // A null worker is reported as error 1, and its body is never read.
                if (connectionWorker == null) {
                    connectionError = new ErrorInfo(1, "AppLovin response is null");
                    AppLovinNativeAdapter.this.notifyFailed(connectionError);
                } else {
                    // The whole response body is already in memory and is parsed from a byte
                    // stream.
                    InputStream inputStream = new ByteArrayInputStream(connectionWorker.getBody());
                    List<AppLovinNativeInfo> nativeInfoList;
                    try {
                        nativeInfoList = parseResponse(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLovinNativeAdapter.this.notifyFailed(new ErrorInfo(6, "Resolve The Applovin API Ad Server's Response Failed."));
                        return;
                    }
                    // An empty list is reported as error 6 rather than as an empty load. That
                    // happens when the body has no Ad elements, or when parsing fails before the
                    // first Ad end tag.
                    if (nativeInfoList.size() < 1) {
                        Logger.debug(TAG, "loadAd().run().onConnectionFinished(), the size of nativeInfoList is zero, Return!");
                        AppLovinNativeAdapter.this.notifyFailed(new ErrorInfo(6, "Resolve The Applovin API Ad Server's Response Failed. nativeInfoList's Size is 0"));
                        return;
                    } else {
                        // Null records are skipped. If every record is null, the list is non-empty
                        // but nativeAdList stays empty, and notifyLoaded still receives an empty
                        // list.
                        List nativeAdList = new ArrayList<>();
                        for (AppLovinNativeInfo nativeInfo : nativeInfoList) {
                            if (nativeInfo != null) {
                                AppLovinNativeAd nativeAd = new AppLovinNativeAd(context, adConfig, nativeInfo);
                                nativeAdList.add(nativeAd);
                            } else {
                                Logger.debug(TAG, "loadAd().run().onConnectionFinished(), the first nativeInfo object of the nativeInfoList is null , Return!");
                            }
                        }
                        AppLovinNativeAdapter.this.notifyLoaded(nativeAdList);
                    }
                }
            }

            @Override
            public void onConnectionFailed(HttpConnection connectionWorker, ErrorInfo connectionError) {
                Logger.debug(TAG, "onLoad().onConnectionFailed");
                AppLovinNativeAdapter.this.notifyFailed(connectionError);
            }
        });
        requestWorker.startAsync();
    }

    // Returns the first non-loopback IPv4 address of the device, or an empty string.
    private String getLocalIp() {
        // Stays empty if there are no interfaces, no match is found or a SocketException occurs,
        // so device_ip is then sent empty.
        String ip = "";
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            // Interfaces and their addresses are scanned in enumeration order and the first match
            // returns at once; IPv6 addresses are always skipped, even when not loopback.
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "getLocalIP(), catch SocketException, e.toString() = " + e.toString());
            }
        }
        return ip;
    }

    @Override
    public boolean isSupported() {
        // API level 9 is the minimum; below it the adapter declines to load.
        if (Build.VERSION.SDK_INT < 9) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! AppLovin support version is 9");
            return false;
        }
        return true;
    }


    @Override
    public void loadAd() {
        // With no placement ids, the call fails with error 12 and sends no request; when several
        // ids are configured, only the first is used.
        if (adConfig.getPlacementIds().length <= 0) {
            Logger.error(TAG, "onLoad must have plamentId");
            notifyFailed(new ErrorInfo(12, "Ad Ids is invalid"));
        } else {
            placementId = adConfig.getPlacementIds()[0];
            // The URL is built inside this callback because the advertising id arrives
            // asynchronously.
            AdvertisingIdHelper.fetchAdvertisingId(new AdvertisingIdHelper.AdvertisingIdListener() {
                @Override
                public void onFailed() {
                    // A failed lookup does not fail the load: the request is still sent, with an
                    // empty idfa parameter.
                    onSuccess("");
                }

                @Override
                public void onSuccess(String id) {
                    // A null id is treated the same as a failed lookup.
                    id = id == null ? "" : id;
                    String model;
                    try {
                        // Only the model is URL-encoded, since model names can contain spaces; if
                        // UTF-8 encoding were rejected, the fixed value "Google" is sent instead.
                        model = URLEncoder.encode(Build.MODEL, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        model = "Google";
                    }
                    // The package name, OS release, IP and locale are concatenated unencoded, and
                    // brand is always "Google". The locale joins the default language and
                    // RegionManager's country code with an underscore, so "en" and "US" give
                    // "en_US".
                    String applovinApiUrl = "https://a.applovin.com/ad?sdk_key=" + placementId + "&package_name=" + context.getPackageName() + "&format=nast&platform=android" + "&size=NATIVE&idfa=" + id + "&model=" + model + "&brand=Google&os=" + Build.VERSION.RELEASE + "&device_ip=" + getLocalIp() + "&locale=" + Locale.getDefault().getLanguage() + "_" + RegionManager.getInstance().getCountryCode();

                    if (requireVideo) {
                        applovinApiUrl += "&require=video";
                    }

                    loadAdFromUrl(applovinApiUrl);
                }
            });
        }
    }
}
