/*
 * Sends a one-time install report: a background thread gathers the package name and several device
 * identifiers, encrypts each non-empty value with AES, appends them as query parameters to a
 * tracking endpoint and makes a blocking HTTP request. A preference flag, written only after a
 * successful request, stops later launches from reporting again. The static isReporting flag
 * allows one attempt per process. encypptedQueryString handles each value through getAESKey, toKey
 * and encrypt.
 */
package com.tormerio.commons.analytics.downloadtracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.HSPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class ServerReporter {
    /**
     * Set on the first report() call and never cleared in this class, so later calls in the same
     * process return at once whether or not the upload succeeded.
     */
    private static volatile boolean isReporting = false;

    /**
     * The method is static synchronized and sets the flag inside the lock, so two concurrent
     * callers cannot both start a thread.
     */
    public static synchronized void report() {
        if (!isReporting) {
            isReporting = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isReported = HSPreferenceHelper.getDefault(HSApplication.getContext()).getBoolean("HSAnalyticsAppOpenHasReportedKey", false);
                    if (isReported) {
                        HSLog.d("Already sent successful Server-Side download tracking. Package Name " + HSApplication.getContext().getPackageName());
                        return;
                    }

                    // SETUP PARAMS
                    /*  a - App Package (required)
                     *  d - Device IMEI
                     *  i - Device ANDROID_ID
                     *  m - Device MAC Address
                     *  p - Device Platform (Android)
                     *  s - Device OS Version
                     *  n - Android Advertising ID
                     *  */

                    String appID = HSApplication.getContext().getPackageName();
                    String deviceID = "";
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) HSApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        // getDeviceId can return null or throw, for example without the
                        // phone-state permission. Both cases leave an empty string, which the
                        // query builder skips.
                        deviceID = telephonyManager.getDeviceId();
                        if (TextUtils.isEmpty(deviceID)) {
                            deviceID = "";
                        }
                    } catch (Exception e) {
                        HSLog.d("Could not get Device ID.");
                    }
                    String macAddress = "";
                    try {
                        WifiManager wifiManager = (WifiManager) HSApplication.getContext().getSystemService(Context.WIFI_SERVICE);
                        // A null MAC address stays null here; encypptedQueryString drops null
                        // values just as it drops empty ones.
                        macAddress = wifiManager.getConnectionInfo().getMacAddress();
                    } catch (Exception e) {
                        HSLog.d("Could not get MAC address.");
                    }
                    String androidID = Settings.Secure.getString(HSApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    String advertisingID = "";
                    try {
                        // Reflection lets this run without the Play Services ads library. The
                        // static getAdvertisingIdInfo is invoked with a null receiver and must not
                        // run on the main thread, which this worker thread satisfies. Any failure
                        // leaves advertisingID empty.
                        Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Method getAdvertisingIdInfoMedthod = adIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                        Object info = getAdvertisingIdInfoMedthod.invoke(null, HSApplication.getContext());

                        Class<?> adIdClientInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                        Method getIdMedthod = adIdClientInfoClass.getDeclaredMethod("getId");
                        advertisingID = (String) getIdMedthod.invoke(info);
                    } catch (Exception e) {
                        HSLog.d("Could not get Advertising ID.");
                    }
                    String platform = "Android";
                    String systemVersion = Build.VERSION.RELEASE;
                    // Keys are the one-letter codes listed above. A HashMap keeps no fixed order,
                    // so parameter order in the URL can differ between runs.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("a", appID);
                    params.put("d", deviceID);
                    params.put("i", androidID);
                    params.put("m", macAddress);
                    params.put("p", platform);
                    params.put("s", systemVersion);
                    params.put("n", advertisingID);

                    // START UPDATE
                    String baseURLString = "http://collect.reporter.example/rao";
                    if (appID.startsWith("com.ralraria.")) {
                        baseURLString = "http://intake.tracker.example/rao";
                    }
                    String appOpenURLstring = baseURLString + encypptedQueryString(params);
                    // startSync blocks this worker thread for up to the 10 s connect and 30 s read
                    // timeouts.
                    HSHttpConnection appOpenServerConnection = new HSHttpConnection(appOpenURLstring).setConnectTimeout(10000).setReadTimeout(30000);
                    appOpenServerConnection.startSync();
                    if (appOpenServerConnection.isSucceeded()) {
                        HSLog.d("update finsihed");
                        // Written only on success, so a failed attempt is tried again on a later
                        // launch.
                        HSPreferenceHelper.getDefault(HSApplication.getContext()).putBoolean("HSAnalyticsAppOpenHasReportedKey", true);
                    } else {
                        HSLog.d("update failed");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Builds "?k1=v1&k2=v2". Each value is AES-encrypted, then Base64-encoded, then URL-encoded.
     * Null or empty values are left out. If every value is empty the result is "", and the request
     * goes to the bare base URL.
     */
    private static String encypptedQueryString(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        Set entrySet = params.entrySet();
        Iterator queryParamsIterator = entrySet.iterator();
        String secret = getAESKey("AES_KEY_PLACEHLD");
        while (queryParamsIterator.hasNext()) {
            Map.Entry em = (Map.Entry) queryParamsIterator.next();
            if (em.getValue() != null && ((String) em.getValue()).length() != 0) {
                // The first kept entry gets "?" and each later one "&", so a skipped first entry
                // leaves no stray separator.
                if (isFirst) {
                    stringBuilder.append("?");
                    isFirst = false;
                } else {
                    stringBuilder.append("&");
                }
                stringBuilder.append(em.getKey());
                stringBuilder.append("=");
                try {
                    // getBytes uses the platform default charset. Base64.DEFAULT wraps lines and
                    // ends with a newline, which URL encoding turns into %0A inside each value.
                    stringBuilder.append(URLEncoder.encode(encrypt(secret, ((String) em.getValue()).getBytes()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        HSLog.d("Final Query String: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    // Reorders the four 4-character blocks of the 16-character input into the actual key
    private static String getAESKey(String kszAESKey) {
        // The input needs at least 16 characters or subSequence throws, and characters after index
        // 15 are ignored. Example: "ABCDEFGHIJKLMNOP" becomes "MNOPEFGHABCDIJKL".
        StringBuffer s = new StringBuffer();
        s.append(kszAESKey.subSequence(12, 16));
        s.append(kszAESKey.subSequence(4, 8));
        s.append(kszAESKey.subSequence(0, 4));
        s.append(kszAESKey.subSequence(8, 12));
        return s.toString();
    }

    /**
     * SecretKeySpec does not check the length. A key that is not 16, 24 or 32 bytes fails later in
     * cipher.init, inside encrypt's catch. Sixteen ASCII characters give 16 UTF-8 bytes, which is
     * AES-128.
     */
    private static Key toKey(byte[] key) throws Exception {
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        return secretKey;
    }

    @SuppressLint({"InlinedApi", "TrulyRandom", "NewApi"})
    private static String encrypt(String seed, byte[] clear) {
        try {
            // ECB with PKCS7 padding encrypts each value on its own and pads it to the 16-byte
            // block. For example, the 7-byte "Android" becomes 16 cipher bytes, then 24 Base64
            // characters plus the newline.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            Key key = toKey(seed.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedbytes = cipher.doFinal(clear);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                return Base64.encodeToString(encryptedbytes, Base64.DEFAULT);
            } else {
                return Base64.encodeToString(encryptedbytes, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception in the cipher steps.
        return null;
    }

}
