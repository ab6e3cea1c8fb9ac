/*
 * Requests one native ad from the ad server over HTTP, parses its XML reply, and exposes the first
 * parsed ad through the NativeAd getters, tracking and media display. loadAd builds the query with
 * createRequestUrl, which calls getAdvertisingId and getLocalIP. It then runs the connection on
 * the factory's thread pool, and the connection callbacks either report a failure code or parse
 * the body with resolveApplovinServerResponse and call handleAdRequestSuccess. The parsed record
 * is kept in nativeInfo, which is written on the pool thread and later read by the getters, the
 * click listener and handleAdMediaDisplay. startTracking and handleAdMediaDisplay read nativeInfo
 * without a null check in places, so they rely on a load having succeeded first.
 */
package com.tormerio.nativeads.base.applovin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.LocaleManager;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.NativeAdFactory;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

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

// Accept Both Image Or Video AD
public class ApplovinNativeAd extends NativeAd {

    private static final String TAG = "HSLog.ApplovinNativeAd";

    /**
     * The ad taken from the first complete Ad element of the reply. It is null until a load
     * succeeds, and each getter turns null into an empty string.
     */
    private ApplovinNativeInfo nativeInfo;
    /**
     * Sent unchanged as the sdk_key query parameter in createRequestUrl.
     */
    private String sdkKey;
    /**
     * When true, createRequestUrl appends require=video to the query. It starts false.
     */
    private boolean acceptVideo = false;

    /**
     * Hands lifetime, cpm, file prefix, controller and precache option to NativeAd, and keeps the
     * key for building the request URL.
     */
    public ApplovinNativeAd (Context context, String sdkKey, long liveTime, float cpm, String fileNamePrefix,
                             NativeAdController controller, HSNativeAd.PreCacheOption preCacheOption) {
        super(context, liveTime, cpm, fileNamePrefix, controller, preCacheOption);
        this.sdkKey = sdkKey;
    }

    /**
     * Returns true without any runtime check.
     */
    public static boolean isSupported () {
        return true;
    }

    /**
     * Returns false at once if the controller refuses a load. Otherwise it sets the state,
     * schedules the delayed message, submits the network work and returns true before any reply.
     * The outcome arrives later through onNativeAdLoadFailed or handleAdRequestSuccess.
     */
    @Override
    public boolean loadAd () {
        HSLog.i(TAG, "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
        if (!controller.canLoadAdNow()){
            return false;
        }

        state = HSNativeAd.State.AD_REQUESTING;
        // 102: request timeout message
        handler.sendEmptyMessageDelayed(102, 60000);
        HSLog.i(TAG, "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");
        // Building the URL, which reads the advertising id, and running the connection both happen
        // on a pool thread rather than on the caller's thread.
        NativeAdFactory.getInstance().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HSLog.i(TAG, "load().run(), start request applovin api native Ad");
                String requestUrl = createRequestUrl ();
                HSLog.i(TAG, "loadAd().run(), the requestUrl is " + requestUrl);
                HSHttpConnection conn = new HSHttpConnection(requestUrl);
                conn.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
                    @Override
                    public void onConnectionFinished(HSHttpConnection hsHttpConnection) {
                        HSLog.i(TAG, "loadAd().run().onConnectionFinished(), Load Success!");
                        // Every exit path of both callbacks first removes the pending 102 message,
                        // so the delayed message cannot fire once a reply has been handled.
                        handler.removeMessages(102);
                        // A missing connection object is reported as failure code 2 and the state
                        // goes back to BLANK.
                        if (hsHttpConnection == null) {
                            HSLog.i(TAG, "loadAd().run().onConnectionFinished(), hsHttpConnection == null, Return!");
                            state = HSNativeAd.State.BLANK;
                            onNativeAdLoadFailed(2, "Required The Server Of Applovin Failed, hsHttpConnection is Null!");
                            return;
                        }

                        // Wraps the body bytes for the pull parser. resolveApplovinServerResponse
                        // closes this stream in its finally block.
                        InputStream inputStream = new ByteArrayInputStream(hsHttpConnection.getBody());
                        HSLog.i(TAG, "loadAd().run().onConnectionFinished(), hsHttpConnection.getBody() = " + hsHttpConnection.getBody().toString());
                        List<ApplovinNativeInfo> nativeInfoList;
                        // Errors inside the parse loop are caught within the parser, which then
                        // returns whatever ads were already complete. Only errors outside that
                        // loop reach this catch.
                        try {
                            nativeInfoList = resolveApplovinServerResponse (inputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                            state = HSNativeAd.State.BLANK;
                            onNativeAdLoadFailed(6, "Resolve The Applovin API Ad Server's Response Failed.");
                            return;
                        }
                        HSLog.i(TAG, "loadAd().run().onConnectionFinished(), " + "nativeInfoList.size() = ( " + nativeInfoList.size() + " ) " + "nativeInfoList.get(0) = " + String.valueOf(nativeInfoList.isEmpty() ? null : nativeInfoList.get(0)));

                        // An empty list means the reply held no closed Ad element, or parsing
                        // stopped before the first one closed. This is reported as code 6.
                        if (nativeInfoList.size() < 1){
                            HSLog.i(TAG, "loadAd().run().onConnectionFinished(), the size of nativeInfoList is zero, Return!");
                            state = HSNativeAd.State.BLANK;
                            onNativeAdLoadFailed(6, "Resolve The Applovin API Ad Server's Response Failed. nativeInfoList's Size is 0");
                            return;
                        }
                        // Only the first ad is used, and any later ads in the reply are dropped.
                        nativeInfo = nativeInfoList.get(0);
                        // The list can hold null when an Ad end tag is met while no record is
                        // open. For example, with nested Ad elements the inner end tag adds the
                        // record and clears it, so the outer end tag adds null.
                        if (nativeInfo == null){
                            HSLog.i(TAG, "loadAd().run().onConnectionFinished(), the first nativeInfo object of the nativeInfoList is null , Return!");
                            state = HSNativeAd.State.BLANK;
                            onNativeAdLoadFailed(6, "The Applovin API Ad From The Resolve Result Is Null.");
                            return;
                        }

                        // Passes the icon and large-view precache flags from the option given at
                        // construction to the base class.
                        handleAdRequestSuccess(preCacheOption.preCacheIconView, preCacheOption.preCacheLargeView);

                    }

                    // Turns the connection error code into a load-failure code via
                    // getLoadAdFailedReason. A missing error object gives code 1.
                    @Override
                    public void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError) {
                        HSLog.i(TAG, "loadAd().run().onConnectionFailed(), Applovin Native Ad Request Failed!");

                        handler.removeMessages(102);
                        state = HSNativeAd.State.BLANK;
                        if (hsError == null) {
                            onNativeAdLoadFailed(1, "ApplovinNativeAd Unknow Error, HSError is null! Return!");
                        } else {
                            onNativeAdLoadFailed(getLoadAdFailedReason(hsError.getCode()), hsError.getMessage());
                        }
                    }
                });
                conn.startSync();
            }
        });

        // Counted as a load in progress as soon as the work is submitted, not when it finishes.
        controller.recordLoadingAd();
        return true;
    }

    @Override
    public HSNativeAd.AdVendor getVendor() {
        return HSNativeAd.AdVendor.APPLOVIN;
    }

    /**
     * These getters return an empty string when no ad is loaded. With an ad loaded, they can
     * return null if the reply lacked that element.
     */
    @Override
    public String getBody() {
        return (nativeInfo == null ? "" : nativeInfo.getDescription());
    }

    @Override
    public String getTitle() {
        return (nativeInfo == null ? "" :nativeInfo.getTitle());
    }

    /**
     * Always empty, because the reply parser has no subtitle field.
     */
    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return (nativeInfo == null ? "" :nativeInfo.getIconUrl());
    }

    @Override
    public String getImageUrl() {
        return (nativeInfo == null ? "" :nativeInfo.getImageUrl());
    }

    @Override
    public String getVideoUrl() {
        return (nativeInfo == null ? "" : nativeInfo.getVideoUrl());
    }

    @Override
    public String getCallToAction() {
        return (nativeInfo == null ? "" :nativeInfo.getCallToAction());
    }


    /**
     * Delegates with a null list, so only the given view gets the click listener.
     */
    @Override
    protected void startTracking(View view) {
        startTracking (view, null);
    }

    /**
     * Each call sends one impression request on a pool thread and sets a click listener on the
     * view. The pool task dereferences nativeInfo directly, so a successful load must come first.
     */
    @Override
    protected void startTracking(View view, List<View> clickableViews) {
        HSLog.i(TAG, "startTracking()");
        NativeAdFactory.getInstance().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HSLog.i(TAG, "startTracking().run()");
                HSHttpConnection conn = new HSHttpConnection(nativeInfo.getImpressionUrl());
                conn.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
                    @Override
                    public void onConnectionFinished(HSHttpConnection hsHttpConnection) {
                        HSLog.i(TAG, "startTracking().run().onConnectionFinished()");
                        if (hsHttpConnection == null){
                            HSLog.i(TAG, "startTracking().run().onConnectionFinished(), hsHttpConnection is null");
                            return;
                        }

                        HSLog.i(TAG, "startTracking().run().onConnectionFinished(), hsHttpConnection.getResponseCode() = " + hsHttpConnection.getResponseCode());
                        // A 200 response is only logged. Other codes and failures are logged too,
                        // with no retry and no callback to the base class.
                        if (hsHttpConnection.getResponseCode() == 200){
                            HSLog.i(TAG, "startTracking().run().onConnectionFinished(), Send Impression Url Success!");
                        }
                    }

                    @Override
                    public void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError) {
                        HSLog.i(TAG, "startTracking().run().onConnectionFailed()");
                        if (hsError == null){
                            HSLog.i(TAG, "startTracking().run().onConnectionFailed(), hsError is null");
                            return;
                        }
                        HSLog.i(TAG, "startTracking().run().onConnectionFailed(), hsError.getMessage() = " + hsError.getMessage());
                    }
                });
                conn.startSync();
            }
        });

        // The click opens the parsed click URL with ACTION_VIEW. The listener checks nativeInfo
        // itself, so clicks before a load simply return.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSLog.i(TAG, "startTracking().onClick()");
                if (nativeInfo == null) {
                    HSLog.i(TAG, "startTracking().onClick(), nativeInfo is null");
                    return;
                }
                HSLog.i(TAG, "startTracking().onClick(), nativeInfo.getClickUrl() = " + nativeInfo.getClickUrl());

                if (TextUtils.isEmpty(nativeInfo.getClickUrl())) {
                    HSLog.i(TAG, "startTracking().onClick(), clickUrl is empty");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeInfo.getClickUrl()));
                if (context == null){
                    HSLog.i(TAG, "startTracking().onClick(), context is null");
                    return;
                }
                // Needed because context is not known to be an Activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // If no app can open the URL, the method returns before onNativeAdClicked, so
                    // the click is only reported after an activity actually started.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    HSLog.i(TAG, "startTracking().onClick(), no activity can handle the click url");
                    return;
                }
                onNativeAdClicked();
                HSLog.i(TAG, "startTracking().onClick(), startActivity()");
            }
        });
    }

    /**
     * The body is empty, so the click listener set in startTracking stays on the view.
     */
    @Override
    protected void stopTracking(View view) {

    }

    /**
     * Picks the media to show in three cases. With no video URL it shows the image. With a video
     * URL and a local video file URI it shows the video, passing the completion tracker URL. With
     * a video URL but no local file it falls back to the image. It reads nativeInfo without a null
     * check.
     */
    @Override
    protected void handleAdMediaDisplay(Context context, HSNativeAdPrimaryView adPrimaryView) {
        HSLog.i(TAG, "handleAdMediaDisplay()");

        if (TextUtils.isEmpty(nativeInfo.getVideoUrl())){
            // Show The Image AD
            adPrimaryView.fillNormalImageView(context, getImageFileUri(), getImageUrl(), primaryViewDisplayListener);
        } else if (!TextUtils.isEmpty(getVideoFileUri())) {
            // Show The Video AD
            adPrimaryView.fillVideoView(context, getVideoFileUri(), getImageFileUri(), getImageUrl(), nativeInfo.getCompletionUrl());
        } else {
            // Show The Image AD
            adPrimaryView.fillNormalImageView(context, getImageFileUri(), getImageUrl(), primaryViewDisplayListener);
        }

        HSLog.i(TAG,
                "handleAdMediaDisplay(), Applovin Native Ad Can't Display, Both Uri And Url Are Null Or Empty!");
    }

    /**
     * Builds the GET request as one concatenated query string. Only the model is URL-encoded, and
     * the other values go in as they are. The locale joins language and country code with an
     * underscore, for example "en" and "US" give locale=en_US.
     */
    private String createRequestUrl (){
        String packageName = context.getPackageName();
        HSLog.i(TAG, "createRequestUrl(), packageName = " + packageName);
        String advertisingID = getAdvertisingId ();
        HSLog.i(TAG, "createRequestUrl(), advertisingID = " + advertisingID);
        String deviceModel;
        try {
            // Build.MODEL may contain spaces, which URLEncoder turns into plus signs, for example
            // "Pixel 7" becomes "Pixel+7".
            deviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            deviceModel = "Google";
        }
        HSLog.i(TAG, "createRequestUrl(), deviceModel = " + deviceModel);
        // The brand is a fixed value and is not read from the device.
        String brand = "Google";
        HSLog.i(TAG, "createRequestUrl(), brand = " + brand);
        String osVersion = Build.VERSION.RELEASE;
        HSLog.i(TAG, "createRequestUrl(), osVersion = " + osVersion);
        // Is an empty string when no IPv4 address is found, and the parameter is still sent, just
        // empty.
        String deviceIp = getLocalIP();
        HSLog.i(TAG, "createRequestUrl(), deviceIp = " + deviceIp);
        String countryCode = LocaleManager.getInstance().getCountryCode();
        HSLog.i(TAG, "createRequestUrl(), countryCode = " + countryCode);
        String language = Locale.getDefault().getLanguage();
        HSLog.i(TAG, "createRequestUrl(), language = " + language);

        String applovinUrl = "https://a.applovin.com/ad?sdk_key=" +
                this.sdkKey +
                "&package_name=" +
                packageName +
                "&format=nast&platform=android&size=NATIVE" +
                "&idfa=" +
                advertisingID +
                "&model=" +
                deviceModel +
                "&brand=" +
                brand +
                "&os=" +
                osVersion +
                "&device_ip=" +
                deviceIp +
                "&locale=" +
                language +
                "_" +
                countryCode;

        if (acceptVideo){
            applovinUrl = applovinUrl + "&require=video";
        }

        return applovinUrl;
    }

    /**
     * The Class.forName probe returns an empty string when the advertising id library is absent at
     * runtime, so the next call is never reached without it. Any exception from the lookup also
     * gives an empty string. Calling this from the pool thread matters because
     * AdvertisingIdClient.getAdvertisingIdInfo throws when called on the main thread.
     */
    private String getAdvertisingId(){
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            return "";
        }
        String advertisingId;
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo == null){
                advertisingId = "";
                HSLog.i(TAG, "getAdvertisingId(), idInfo is null");
            } else {
                advertisingId = idInfo.getId();
            }
        } catch (Exception e) {
            advertisingId = "";
            e.printStackTrace();
        }
        return advertisingId;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first address that
     * is both non-loopback and IPv4. IPv6 addresses are skipped even when they are the only ones.
     * A SocketException, or no match, gives an empty string.
     */
    private String getLocalIP (){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            HSLog.i(TAG, "getLocalIP(), catch SocketException, e.toString() = " + e.toString());
        }
        return "";
    }

    /**
     * A single pass over pull-parser events, with apiNativeAd as the record currently open. An Ad
     * start tag opens a new record and an Ad end tag appends it, then clears it. Child elements
     * fill fields only while a record is open, and a repeated child overwrites the earlier value.
     * Any exception, such as malformed XML or a non-numeric rating, stops the loop and returns the
     * ads already closed, dropping the one still open.
     */
    private List<ApplovinNativeInfo> resolveApplovinServerResponse (InputStream inputStream) {
        HSLog.i(TAG, "resolveApplovinServerResponse(), inputStream = " + inputStream);
        XmlPullParser xmlPullParser = Xml.newPullParser();
        List<ApplovinNativeInfo> nativeInfoList = new ArrayList<>();
        ApplovinNativeInfo apiNativeAd = null;
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            HSLog.i(TAG, "resolveApplovinServerResponse(), eventType = " + eventType);

            while (eventType != XmlPullParser.END_DOCUMENT){
                HSLog.i(TAG, "while start, eventType = " + eventType);
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        HSLog.i(TAG,
                                "resolveApplovinServerResponse(), START_TAG, parser.getName() = " + xmlPullParser.getName());
                        // A second Ad start tag before the end tag replaces the open record, which
                        // discards its fields.
                        if (TextUtils.equals(xmlPullParser.getName(), "Ad")){
                            HSLog.i(TAG,
                                    "resolveApplovinServerResponse(), Tag is Ad, create new ApplovinNativeInfo");
                            apiNativeAd = new ApplovinNativeInfo();

                        }else if (TextUtils.equals(xmlPullParser.getName(), "Image")){
                            // The type attribute picks the field: main sets the large image and
                            // icon sets the icon. Other types are ignored.
                            if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "main")){
                                // nextText reads the element's text and leaves the parser on that
                                // element's end tag, so the next() at the bottom of the loop moves
                                // past it.
                                String imageUrl = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), imageUrl = " + imageUrl);
                                if (apiNativeAd != null){
                                    apiNativeAd.setImageUrl(imageUrl);
                                }
                            } else if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "icon")){
                                String iconUrl = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), iconUrl = " + iconUrl);
                                if (apiNativeAd != null) {
                                    apiNativeAd.setIconUrl(iconUrl);
                                }
                            }

                        } else if (TextUtils.equals(xmlPullParser.getName(), "Video")){
                            String videoUrl = xmlPullParser.nextText();
                            HSLog.i(TAG, "resolveApplovinServerResponse(), videoUrl = " + videoUrl);
                            if (apiNativeAd != null) {
                                apiNativeAd.setVideoUrl(videoUrl);
                            }

                        }else if (TextUtils.equals(xmlPullParser.getName(), "Text")){
                            // The type attribute selects the field: headline sets the title, main
                            // the description, cta the call to action and rating the rating. Other
                            // types are ignored.
                            if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "headline")){
                                String title = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), title = " + title);
                                if (apiNativeAd != null) {
                                    apiNativeAd.setTitle(title);
                                }
                            } else if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "main")){
                                String description = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), description = " + description);
                                if (apiNativeAd != null) {
                                    apiNativeAd.setDescription(description);
                                }
                            } else if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "cta")){
                                String callToAction = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), callToAction = " + callToAction);
                                if (apiNativeAd != null) {
                                    apiNativeAd.setCallToAction(callToAction);
                                }
                            } else if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "rating")){
                                String rating = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), rating = " + rating);
                                if (apiNativeAd != null) {
                                    // Float.valueOf throws NumberFormatException on text such as
                                    // "4,5". The outer catch then ends parsing, so this ad and any
                                    // later ones are lost.
                                    apiNativeAd.setRating(Float.valueOf(rating));
                                }
                            }

                        }else if (TextUtils.equals(xmlPullParser.getName(), "Action")){
                            // The text of the Action element becomes the URL opened by the click
                            // listener in startTracking.
                            String clickUrl = xmlPullParser.nextText();
                            HSLog.i(TAG, "resolveApplovinServerResponse(), clickUrl = " + clickUrl);
                            if (apiNativeAd != null) {
                                apiNativeAd.setClickUrl(clickUrl);
                            }

                        }else if (TextUtils.equals(xmlPullParser.getName(), "Tracker")){
                            // Only impression and completion trackers are kept. The impression URL
                            // is requested in startTracking, and the completion URL is passed to
                            // the video view.
                            if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "impression")){
                                String impression = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), impression = " + impression);
                                if (apiNativeAd != null) {
                                    apiNativeAd.setImpressionUrl(impression);
                                }
                            } else if (TextUtils.equals(xmlPullParser.getAttributeValue("", "type"), "completion")){
                                String completion = xmlPullParser.nextText();
                                HSLog.i(TAG, "resolveApplovinServerResponse(), completion = " + completion);
                                if (apiNativeAd != null) {
                                    apiNativeAd.setCompletionUrl(completion);
                                }
                            }

                        }

                        break;

                    case XmlPullParser.END_TAG:
                        HSLog.i(TAG,
                                "resolveApplovinServerResponse(), END_TAG, parser.getName() = " + xmlPullParser.getName());
                        if (TextUtils.equals(xmlPullParser.getName(), "Ad")){
                            // The record is added even when fields are missing, and the getters
                            // then return null for those fields.
                            nativeInfoList.add(apiNativeAd);
                            apiNativeAd = null;
                        }
                        break;

                    default:
                        HSLog.i(TAG, "resolveApplovinServerResponse(), default:");
                        break;
                }

                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            HSLog.i(TAG,
                    "resolveApplovinServerResponse(), catch{}, e.toString() = " + e.toString());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            HSLog.i(TAG,
                    "resolveApplovinServerResponse(), finally{}");
        }

        return nativeInfoList;
    }

    /**
     * Maps connection error codes to the load-failure codes passed to onNativeAdLoadFailed. -1
     * maps to 1, -101 to 10, -103 to 7, and -102, -104 and -105 all map to 6. Any other code maps
     * to 1, so for example -104 gives 6 and -200 gives 1.
     */
    private int getLoadAdFailedReason (int applovinErrorCode){
        switch (applovinErrorCode){
            case -1:
                return 1;
            case -101:
                return 10;
            case -102:
                return 6;
            case -103:
                return 7;
            case -104:
                return 6;
            case -105:
                return 6;
            default:
                return 1;
        }
    }

    /**
     * A mutable holder filled field by field through the setters while the parser walks one Ad
     * element, then read through the getters by the outer class. Being an inner class, each
     * instance holds a reference to its ApplovinNativeAd.
     */
    private class ApplovinNativeInfo {
        private String imageUrl;
        private String iconUrl;
        private String videoUrl;
        private String title;
        private String description;
        private String callToAction;
        /**
         * Stays 0.0 unless a rating Text element was parsed.
         */
        private float rating;
        private String clickUrl;
        private String impressionUrl;
        private String completionUrl;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCallToAction(String callToAction) {
            this.callToAction = callToAction;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public void setImpressionUrl(String impressionUrl) {
            this.impressionUrl = impressionUrl;
        }

        public void setCompletionUrl(String completionUrl) {
            this.completionUrl = completionUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public String getCompletionUrl() {
            return completionUrl;
        }

        /**
         * Used by the log line in loadAd that prints the first parsed ad.
         */
        @Override
        public String toString() {
            return "ApplovinNativeInfo ad:" + "\n" +
                    "-----------------------------------------------" + "\n" +
                    " imageUrl = " + imageUrl + "\n" +
                    " iconUrl = " + iconUrl + "\n" +
                    " videoUrl = " + videoUrl + "\n" +
                    " title = " + title + "\n" +
                    " description = " + description + "\n" +
                    " callToAction = " + callToAction + "\n" +
                    " rating = " + rating + "\n" +
                    " clickUrl = " + clickUrl + "\n" +
                    " impressionUrl = " + impressionUrl + "\n" +
                    " completionUrl = " + completionUrl + "\n" +
                    "-----------------------------------------------" + "\n";
        }
    }

}
