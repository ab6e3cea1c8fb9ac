/*
 * Holds the settings for one HSHttpConnection run: URL, method, timeouts, cache and redirect
 * flags, user agent, request headers, the body source (params, a raw stream or multipart parts)
 * and optional upload and download files. HSHttpConnection fills it through these setters and
 * reads the public fields directly in startConnect.
 */
package com.tormerio.commons.connection;

import android.os.Build;
import android.text.TextUtils;

import com.tormerio.commons.connection.httplib.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HttpConnectionOption {

    public String url;
    public InputStream uploadStream;
    public File uploadFile;
    public File downloadFile;
    public OutputStream downloadStream;
    public int connectionTimeout = 60000;
    public int readTimeout = 60000;
    public Boolean isUseCache = true;
    public Boolean isFollowRedirects = true;
    public HttpRequest.Method method = HttpRequest.Method.GET;
    public HttpConnectionOptionHeader header = new HttpConnectionOptionHeader();
    /**
     * Built from the device's manufacturer, model, Android release and SDK level.
     */
    public String userAgent = getDefaultUserAgent();
    public Map<String, String> uploadParams = new HashMap<>();
    public List<HSHttpMultiPart> uploadMultiParts = new ArrayList<>();

    public HttpRequest.HttpEngineType engine = HttpRequest.HttpEngineType.ANDROID;



    /**
     * Chunk sizes in bytes for reading the response body and copying the request body.
     */
    int downloadBufferSize = 8192;
    int uploadBufferSize = 8192;

    public HttpConnectionOption(String url) {
        this.url = url;
    }

    private final String getDefaultUserAgent() {
        return "HSHttpURLConnection (" + Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + ")";
    }

    private void cleanUploadBody() {
    }

    public void setRequestParams(Map<String, String> uploadDataMap) {
        cleanUploadBody();
        uploadParams = uploadDataMap;
    }

    /**
     * A null body is ignored. The stream is consumed by the first send.
     */
    public HttpConnectionOption setRequestBody(byte[] uploadBody) {
        if (uploadBody != null) {
            cleanUploadBody();
            uploadStream = new ByteArrayInputStream(uploadBody);
        }
        return this;
    }

    public HttpConnectionOption setMultiParts(List<HSHttpMultiPart> multiParts) {

        cleanUploadBody();
        // Forces POST, because HSHttpConnection sends parts only for POST.
        method = HttpRequest.Method.POST;
        uploadMultiParts = multiParts;

        return this;
    }

    public HttpConnectionOption setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
        return this;
    }

    public HttpConnectionOption setConnectTimeout(int timeOutMillis) {
        // Zero or negative values are ignored and the 60000 ms default is kept. The read timeout
        // below, by contrast, accepts 0.
        if (timeOutMillis > 0) {
            connectionTimeout = timeOutMillis;
        }
        return this;
    }

    public HttpConnectionOption setReadTimeout(int timeOutMillis) {
        if (timeOutMillis >= 0) {
            readTimeout = timeOutMillis;
        }
        return this;
    }

    public HttpConnectionOption setMethod(HttpRequest.Method method) {
        this.method = method;
        return this;
    }

    public class HttpConnectionOptionHeader {

        /**
         * Keys are stored as given, so "Accept" and "accept" keep separate value lists.
         */
        private Map<String, ArrayList<String>> headers = new HashMap<String, ArrayList<String>>(0);

        HttpConnectionOptionHeader() {
        }

        Map<String, ArrayList<String>> getHeaders() {
            return headers;
        }

        void add(String field, String newValue) {
            // An empty field, a null value or any case variant of Content-Length is dropped
            // without error.
            if (TextUtils.isEmpty(field) || newValue == null || field.equalsIgnoreCase("Content-Length")) {
                return;
            }
            // New values are appended in the order they were added.
            ArrayList<String> values = headers.get(field);
            if (values != null) {
                values.add(newValue);
            } else {
                values = new ArrayList<String>(1);
                values.add(newValue);
            }
            headers.put(field, values);
        }
    }

}
