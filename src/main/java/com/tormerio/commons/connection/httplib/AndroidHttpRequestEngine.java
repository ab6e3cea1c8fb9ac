/*
 * Adapts the platform HttpURLConnection to the IHttpConnection contract so request code can drive
 * a connection through one interface. A create overload must run first: it opens the connection,
 * directly or through an HTTP proxy, sets the method and default timeouts, and stores it in the
 * single urlConnection field. Every other method delegates straight to that connection, and
 * disconnect releases it.
 */
package com.tormerio.commons.connection.httplib;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

class AndroidHttpRequestEngine implements IHttpConnection {

    /**
     * Null until create succeeds, and every other method dereferences it, so calling any of them
     * before create throws a NullPointerException.
     */
    private HttpURLConnection urlConnection;

    @Override
    public void create(String urlString, HttpRequest.Method requestMethod) {
        // Passing an empty host and port 0 fails the proxy check in the four-argument overload, so
        // the connection is opened directly.
        create(urlString, requestMethod, "", 0);
    }

    @Override
    public void create(String urlString, HttpRequest.Method requestMethod, String proxyHost, int proxyPort) {
        try {
            URL url = HttpRequest.getValidURL(urlString);
            // The proxy is used only when both a non-empty host and a positive port are given; a
            // host with port 0, or a port with an empty host, still connects directly.
            if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setRequestMethod(requestMethod.toString());
            // Both timeouts default to 60000 ms, one minute each, and can still be changed through
            // setConnectTimeout and setReadTimeout before the request is sent.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
        } catch (Exception e){
            throw new IllegalStateException("Could not open connection to " + urlString, e);
        }
    }

    @Override
    public String getRequestProperty(String headerContentType) {
        return urlConnection.getRequestProperty(headerContentType);
    }

    @Override
    public String getHeaderField(String name) {
        return urlConnection.getHeaderField(name);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return urlConnection.getHeaderFields();
    }

    @Override
    public int getHeaderFieldInt(String name, int defaultValue) {
        return urlConnection.getHeaderFieldInt(name, defaultValue);
    }

    /**
     * HttpURLConnection sends the request here if it has not been sent yet, so request properties
     * and any body must be set before this call.
     */
    @Override
    public int getResponseCode() throws IOException {
        return urlConnection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return urlConnection.getResponseMessage();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return urlConnection.getInputStream();
    }

    /**
     * Returns null when the server sent no error body or no request has been made.
     */
    @Override
    public InputStream getErrorStream() {
        return urlConnection.getErrorStream();
    }

    /**
     * HttpURLConnection only hands out this stream after setDoOutput(true); otherwise it throws a
     * ProtocolException.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return urlConnection.getOutputStream();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        urlConnection.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        urlConnection.setReadTimeout(timeout);
    }

    @Override
    public void setRequestProperty(String name, String value) {
        urlConnection.setRequestProperty(name, value);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        urlConnection.setUseCaches(useCaches);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        urlConnection.setDoOutput(doOutput);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        urlConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void disconnect() {
        urlConnection.disconnect();
    }
}
