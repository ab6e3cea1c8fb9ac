/*
 * Looks up the device's country from a configured IP locale server and caches it in default
 * preferences. fetchLocale works on a new background thread and builds a JSON body describing the
 * app and platform. It signs that body with HMAC-SHA256 under a configured key and sends the text
 * and signature as request parameters. When the response's meta.code is 200, it stores
 * data.country_code. The listener is then called once, on the given Handler or on the main thread,
 * and getStoredLocale reads the cached value back.
 */
package com.tormerio.commons.iplocale;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.HSPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HSIPLocaleManager {
    private static final String TAG = HSIPLocaleManager.class.getSimpleName();
    /**
     * Used only to read the package name and version code for the request body.
     */
    private Context context;

    public HSIPLocaleManager(Context context) {
        this.context = context;
    }

    private String getIPLocaleServerURL() {
        String url = HSConfig.getString("libCommons", "IPLocaleManager", "IPLocaleServerURL");
        // Appends one trailing slash when missing; a configured value already ending in "/" is
        // used unchanged.
        if(!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    private String getIPLocaleKey() {
        return HSConfig.getString("libCommons", "IPLocaleManager", "IPLocaleKey");
    }

    public String getStoredLocale() {
        // Returns "" until a lookup has succeeded; fetchLocale writes the same preference key.
        return HSPreferenceHelper.getDefault().getString("hs.app.iplocale.PREF_KEY_IPLOCALE", "");
    }

    public void fetchLocale(final HSIPLocaleListener listener, final Handler handler){
        new Thread(new Runnable() {
            // A field of the runnable rather than a local, so the finally block can read it after
            // the try; it becomes true only after the code has been stored.
            boolean success = false;
            @Override
            public void run() {
                try {
                    HSHttpConnection ipaddrConnection = new HSHttpConnection(getIPLocaleServerURL(), HttpRequest.Method.GET);
                    JSONObject body = new JSONObject();
                    body.put("app", context.getPackageName());
                    body.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                    body.put("platform", "android");
                    body.put("os_version", Build.VERSION.SDK_INT);
                    // The millisecond timestamp makes the body, and so its signature, differ on
                    // every call.
                    body.put("timestamp", System.currentTimeMillis());
                    ipaddrConnection.setRequestParams(getSignedParameters(body));
                    // Connect and read timeouts are 30000 ms each for this lookup.
                    ipaddrConnection.setConnectTimeout(30 * 1000);
                    ipaddrConnection.setReadTimeout(30 * 1000);
                    ipaddrConnection.startSync();

                    if (ipaddrConnection.isSucceeded()) {
                        String responseString = ipaddrConnection.getBodyString();
                        JSONObject ipcheckResult = new JSONObject(responseString);
                        // Only meta.code 200 counts as success. A non-JSON body, or a missing meta
                        // or data object or field, throws JSONException; the catch absorbs it and
                        // the listener reports failure.
                        if(ipcheckResult.getJSONObject("meta").getInt("code") == 200) {
                            String countryCode = ipcheckResult.getJSONObject("data").getString("country_code");
                            // put to preference
                            HSPreferenceHelper.getDefault().putString("hs.app.iplocale.PREF_KEY_IPLOCALE", countryCode);
                            success = true;
                        }
                        else {
                            HSLog.d(TAG, "failed. code: " + ipcheckResult.getJSONObject("meta").getInt("code"));
                        }
                    } else {
                        HSLog.d(TAG, ipaddrConnection.getError().toString());
                    }

                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // Copied into finals because the anonymous Runnable can only capture
                    // effectively final locals.
                    final boolean fSuccess = success;
                    // A null handler falls back to the main looper.
                    final Handler fHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;

                    fHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs once per fetchLocale call, whether the lookup succeeded or
                            // failed.
                            listener.onIPLocaleFetched(fSuccess, HSIPLocaleManager.this);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Computes the HMAC-SHA256 of data under key, both encoded as UTF-8, and returns lowercase
     * hex: 32 bytes give a 64-character string. Returns null when the platform has no HmacSHA256.
     */
    private String SHA256(String data, String key) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte[] bytes = null;
            try {
                SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
                sha256_HMAC.init(secret_key);
                bytes = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // For a negative byte, %02x formats the unsigned value: byte -1 becomes "ff", and
                // 10 is padded to "0a".
                String hex = String.format("%02x", bytes[i]);
                hash.append(hex);
            }

            return hash.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the JSON text and its signature as two parameters, content and signature. The
     * signature covers this exact string, so the content must be sent as signed and not
     * re-serialised.
     */
    private HashMap<String, String> getSignedParameters(JSONObject content) {
        HashMap<String, String> parameters = new HashMap<>();

        String contentString = content.toString();
        String sigKey = getIPLocaleKey();
        String signature = SHA256(contentString, sigKey);

        parameters.put("content", contentString);
        parameters.put("signature", signature);
        return parameters;
    }

    public interface HSIPLocaleListener {
        /**
         * **Note that this callback is invoked in the UI thread by default!**
         * @param success whether fetch successfully.
         * @param manager we could query the country code by *manager.getStoredLocale()*
         */
        void onIPLocaleFetched(boolean success, HSIPLocaleManager manager);
    }
}
