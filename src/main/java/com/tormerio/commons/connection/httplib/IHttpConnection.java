/*
 * Abstracts an HTTP connection so request code can work against one interface instead of a
 * concrete connection class. A create overload opens the connection and must come before the
 * setters, header and stream accessors, and disconnect; the proxy overload adds an optional host
 * and port.
 */
package com.tormerio.commons.connection.httplib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

interface IHttpConnection {
    void create(String urlString, HttpRequest.Method requestMethod) throws IOException;

    void create(String urlString, HttpRequest.Method requestMethod, String proxyHost, int proxyPort) throws IOException;

    /**
     * Reads back a request header set earlier with setRequestProperty; any header name can be
     * passed.
     */
    String getRequestProperty(String headerContentType);

    String getHeaderField(String name);

    Map<String, List<String>> getHeaderFields();

    int getHeaderFieldInt(String name, int defaultValue);

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream();

    OutputStream getOutputStream() throws IOException;

    void setUseCaches(boolean newValue);

    void setDoOutput(boolean newValue);

    void setInstanceFollowRedirects(boolean followRedirects);

    void setConnectTimeout(int timeoutMillis);

    void setReadTimeout(int timeoutMillis);

    void setRequestProperty(String field, String newValue);

    void disconnect();
}
