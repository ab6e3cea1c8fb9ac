package com.tormerio.commons.connection;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HSServerAPIConnection extends HSHttpConnection {

    // Substitution for the characters ' ' through '~', in that order
    private static final String UNOBFUSCATE_TABLE =
            "fvrH;WVmIG+F`Zzk"
            + "En/9-2|%\\S}Ttydl"
            + " og[asYX)u4>U'Q?"
            + "#OA{:3\"MBi=qPh(0"
            + "xc7j_J6&LR,webND"
            + "<~.p!*]^1@$CK85";

    /**
     * Fixed at construction; it picks getEncryptedParameters over getPlainParameters for every
     * request built by startConnect.
     */
    private boolean enableEncryption = false;
    /**
     * Set through setSigKey; if this or sigKey is null, getSignedParameters takes both values from
     * HSConfig instead.
     */
    private String hashKey = null;
    private String sigKey = null;
    /**
     * When null, the HSConfig "EncryptionKey" entry is used both to encrypt requests and to
     * decrypt responses.
     */
    private String encryptKey = null;
    private String encryptKeyVersion = null;
    /**
     * When non-null, a POST appends each signed parameter to this list and sends it as multipart
     * parts.
     */
    private List<HSHttpMultiPart> bodyParts = null;
    /**
     * Serialized with toString only when parameters are built, so edits to this object before
     * startConnect are sent.
     */
    private final JSONObject content;

    public HSServerAPIConnection(String url, HttpRequest.Method method, JSONObject dataBody, boolean enableEncryption) {
        super(url, method);
        content = dataBody;
        this.enableEncryption = enableEncryption;
    }

    public HSServerAPIConnection(String url, HttpRequest.Method method, JSONObject dataBody) {
        this (url, method, dataBody, false);
    }

    /**
     * Set the key to encrypt and decrypt content
     *
     * @param key obfuscated encryption key
     * @param encryptKeyVersion version of the encryption key
     */
    public void setEncryptKey(String key, String encryptKeyVersion) {
        this.encryptKey = unobfuscateString(key);
        this.encryptKeyVersion = encryptKeyVersion;
    }

    /**
     * Set the key to make signature
     * @param key obfuscated hash key
     * @param sigKey signature key version
     */
    public void setSigKey(String key, String sigKey) {
        // A null result here makes getSignedParameters fall back to HSConfig for both the hash key
        // and the version.
        hashKey = unobfuscateString(key);
        this.sigKey = sigKey;
    }


    @Override
    public HSHttpConnection setRequestParams(Map<String, String> params) {
        return null;
    }

    @Override
    protected JSONObject jsonFromResponseData(byte[] data) {
        JSONObject response = super.jsonFromResponseData(data);
        if (response != null) {

            // decrypt data and save it to field "data" if necessary
            String cten = response.optString("cten");
            // Only "a" marks an encrypted payload; any other value, including "p", skips
            // decryption.
            if (TextUtils.equals(cten, "a")) {
                String encryptKey = getEncryptKey();
                String content = response.optString("content");
                JSONObject dataFromServer = dataDecryptedFromContent(content, encryptKey);
                if (dataFromServer != null) {
                    try {
                        response.put("data", dataFromServer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (!TextUtils.isEmpty(content)) {
                    // Non-empty content that fails to decrypt or parse rejects the whole response,
                    // while an empty content keeps it.
                    return null;
                }
            }

            // Remove unuseful keys
            response.remove("cten");
            // Transport fields are stripped from every non-null response, so callers see "data"
            // and the remaining server fields.
            response.remove("cten_kv");
            response.remove("content");
        }
        return response;
    }

    @Override
    protected HSError startConnect() {

        try {
            if (connectionOption.method == HttpRequest.Method.POST) {
                addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                if (bodyParts == null) {
                    // The body is a single string such as "content=...&signature=...&cten=p".
                    setRequestBody(getFormURLEncodedString(getParameters(content, enableEncryption)));
                }
                else {
                    HashMap<String, String> parameters = getParameters(content, enableEncryption);
                    // HashMap iteration gives no fixed part order.
                    for (String key : parameters.keySet()) {
                        bodyParts.add(new HSHttpMultiPart(key, parameters.get(key)));
                    }
                    setMultiParts(bodyParts);
                }
            }
            else {
                // Calls the parent directly because this class's own setRequestParams override
                // does not forward the map.
                super.setRequestParams(getParameters(content, enableEncryption));
            }
        }
        catch (InvalidHashKeyException e) {
            // The failure callback runs and the request is never sent, because super.startConnect
            // is not reached.
            error = new HSError(-106, "Invalid or No Available Hash Key");
            callBackOnConnectionFailed(error);
            return error;
        }

        return super.startConnect();
    }

    private JSONObject dataDecryptedFromContent(String content, String encryptKey) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(content)) {
            byte[] decoded;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                decoded = Base64.decode(content, Base64.DEFAULT);
            }
            else {
                decoded = Base64.decode(content, Base64.DEFAULT);
            }

            // Key bytes come from the platform default charset; decryption must use the same key
            // string as the server's encryption.
            SecretKeySpec aesKey = new SecretKeySpec(encryptKey.getBytes(), "AES");
            Cipher aesCipher;
            try {
                aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                throw new AssertionError(e);
            } catch (NoSuchPaddingException e) {
                throw new AssertionError(e);
            }
            try {
                aesCipher.init(Cipher.DECRYPT_MODE, aesKey);
            } catch (InvalidKeyException e) {
                throw new AssertionError(e);
            }

            byte[] output;
            try {
                // Wrong-length or badly padded ciphertext makes this method return null.
                output = aesCipher.doFinal(decoded);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return result;
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return result;
            }

            try {
                // A JSON parse failure also leaves the result null.
                result = new JSONObject(new String(output, "utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Thrown by getSignedParameters when neither the setter nor HSConfig yields a hash key.
     */
    public static class InvalidHashKeyException extends Exception {
        public InvalidHashKeyException () {
            super("Invalid or No availble Hash key");
        }
    }

    /**
     * Generate HMAC-SHA256 Signature With The Given Hash Key
     */
    private static String SHA256(String msg, String hashKey) {
        String digest = null;

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte[] bytes = null;
            try {
                SecretKeySpec secret_key = new SecretKeySpec(hashKey.getBytes("UTF-8"), "HmacSHA256");
                sha256_HMAC.init(secret_key);
                bytes = sha256_HMAC.doFinal(msg.getBytes("UTF-8"));
            }
            catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            StringBuffer hash = new StringBuffer();
            // Each byte becomes two lowercase hex digits, so a 32-byte HMAC-SHA256 gives 64
            // characters; a byte of -1 prints as "ff".
            for (int i = 0; i < bytes.length; i++) {
                String hex = String.format("%02x", bytes[i]);
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    private HashMap<String, String> getParameters (JSONObject dataBody, boolean enableEncryption) throws InvalidHashKeyException {
        if (enableEncryption) {
            return getEncryptedParameters(dataBody);
        }
        return getPlainParameters(dataBody);
    }

    private String getEncryptKey() {
        String encrptKey;
        // Setter key wins; otherwise the config key is required, and an empty one throws
        // AssertionError.
        if (encryptKey != null) {
            encrptKey = encryptKey;
        }
        else {
            String keyStringFromServer = HSConfig.getString("libCommons", "Connection", "EncryptionKey");
            if (TextUtils.isEmpty(keyStringFromServer)) {
                throw new AssertionError();
            }
            encrptKey = unobfuscateString(keyStringFromServer);
        }
        return encrptKey;
    }

    private HashMap<String, String> getEncryptedParameters (JSONObject dataBody) throws InvalidHashKeyException {
        String key_version = encryptKeyVersion;
        // The version comes from setEncryptKey when given, else from HSConfig; an empty result
        // stops with AssertionError.
        if (key_version == null) {
            key_version = HSConfig.getString("libCommons", "Connection", "EncryptionKeyVersion");
        }

        if (TextUtils.isEmpty(key_version)) {
            throw new AssertionError();
        }

        String encrptKey;
        if (encryptKey != null) {
            encrptKey = encryptKey;
        }
        else {
            String keyStringFromServer = HSConfig.getString("libCommons", "Connection", "EncryptionKey");
            if (TextUtils.isEmpty(keyStringFromServer)) {
                throw new AssertionError();
            }
            encrptKey = unobfuscateString(keyStringFromServer);
        }

        Cipher aesCipher;
        try {
            aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (NoSuchPaddingException e) {
            throw new AssertionError(e);
        }
        // Encryption reads the key exactly as getEncryptKey does, so both directions share one
        // key.
        SecretKeySpec aesKey = new SecretKeySpec(encrptKey.getBytes(), "AES");
        try {
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
        } catch (InvalidKeyException e) {
            throw new AssertionError(e);
        }

        byte[] encrypted;
        try {
            // The JSON text is encrypted in the platform default charset.
            encrypted = aesCipher.doFinal(dataBody.toString().getBytes());
        } catch (IllegalBlockSizeException e) {
            throw new AssertionError(e);
        } catch (BadPaddingException e) {
            throw new AssertionError(e);
        }
        String content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Padding is dropped, so a 16-byte ciphertext becomes 22 characters instead of 24
            // ending in "==".
            content = Base64.encodeToString(encrypted, Base64.NO_WRAP|Base64.NO_PADDING);
        }
        else {
            content = Base64.encodeToString(encrypted, Base64.NO_WRAP|Base64.NO_PADDING);
        }

        // The signature covers the Base64 text, not the plaintext JSON.
        HashMap<String, String> params = HSServerAPIConnection.getSignedParameters(content, sigKey, hashKey);
        params.put("cten", "a");
        // Parsing normalizes the version, so "07" is sent as "7"; a non-numeric version throws
        // NumberFormatException.
        params.put("cten_kv", Integer.valueOf(key_version).toString());
        return params;
    }

    private HashMap<String, String> getPlainParameters (JSONObject dataBody) throws InvalidHashKeyException {
        // In plain mode the signature covers the JSON text exactly as sent in "content".
        HashMap<String, String> params = HSServerAPIConnection.getSignedParameters(dataBody.toString(), sigKey, hashKey);
        params.put("cten", "p");
        return params;
    }

    /**
     * Get Parameters with Signature
     */
    public static HashMap<String, String> getSignedParameters (String params, String signatureKey, String hashKey) throws InvalidHashKeyException {
        HashMap<String, String> result = new HashMap<String, String>();
        // If either argument is null, both values are replaced from HSConfig, discarding the one
        // that was supplied.
        if (signatureKey == null||hashKey == null) {
            signatureKey  =HSConfig.getString("libCommons", "Connection", "SigKey");

            String obfuscatedHashKey = HSConfig.getString("libCommons", "Connection", "HashKey");
            hashKey = unobfuscateString(obfuscatedHashKey);
        }

        result.put("content", params);
        // "sig_kv" is added only when a signature key version exists.
        if (signatureKey != null) {
            result.put("sig_kv", signatureKey);
        }

        // When No Hash Key Available, Throw Exception
        if (hashKey == null) {
            throw new InvalidHashKeyException();
        }
        else {
            String hashString = HSServerAPIConnection.SHA256(params, hashKey);
            result.put("signature", hashString);
        }
        return result;
    }

    /**
     * Generate FormURLEncoded String From Parameters
     */
    public static String getFormURLEncodedString (Map<String, String> parameters) {
        StringBuffer buf = new StringBuffer("");
        boolean isFirst = true;
        // The separator goes before every pair but the first; {content="a b", cten="p"} yields
        // "content=a+b&cten=p" in the map's iteration order.
        for ( String key : parameters.keySet() ) {
            if (!isFirst) {
                buf.append("&");
            }
            else {
                isFirst = false;
            }

            try {
                // Only values are URL-encoded, as UTF-8, with spaces becoming '+'; keys are
                // written unchanged.
                buf.append(key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }

    /**
     * Map each character of a 32-character obfuscated string through the substitution table;
     * characters below ' ' become '\0' and characters above '~' become '\u00cc'.
     * Returns null when the input is not 32 characters long.
     */
    private static String unobfuscateString (String str) {
        String result = null;
        // Any input that is null or not exactly 32 characters yields null, which callers treat as
        // "no key".
        if (str == null || str.length() != 32) {
            result = null;
        }
        else {
            // Slot 32 holds a terminating zero, but copyValueOf takes only the first 32
            // characters.
            char sided[] = new char[33];
            sided[32] = 0;
            for (int i = 0; i < 32; i ++) {
                char c = str.charAt(i);
                if (c < ' ') {
                    sided[i] = 0;
                }
                else if (c > '~') {
                    sided[i] = '\u00cc';
                }
                else {
                    // A character c reads the table at c - ' ', so ' ' uses index 0 and '~' index
                    // 94.
                    sided[i] = UNOBFUSCATE_TABLE.charAt(c - ' ');
                }
            }
            result = String.copyValueOf(sided, 0, 32);
        }
        return result;
    }
}
