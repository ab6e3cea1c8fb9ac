/*
 * Follows an HTTP redirect chain by hand and returns the last URL reached rather than any body.
 * load hands the URL to followRedirects, which sends one GET per hop with cookies attached.
 * Redirect statuses go through resolveRedirect to get the next URL, while final statuses store the
 * response cookies and stop the loop. redirectCount is shared between the two methods and caps the
 * chain.
 */
package com.my.target;

import android.content.Context;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class RedirectLoader extends Loader {
    private int redirectCount;

    private String resolveRedirect(HttpURLConnection connection) {
        // The count is raised before this call, so hops 1 to 10 are followed. On the 11th redirect
        // this returns null, and the result stays at the URL that answered with it.
        if (this.redirectCount <= 10) {
            String location = connection.getHeaderField("Location");
            try {
                // A relative Location is resolved against the URL just requested. A missing
                // Location makes new URI throw NullPointerException, which the caller's catch
                // turns into a failure.
                String redirectLocation = connection.getURL().toURI().resolve(new URI(location)).toString();
                // Targets that cannot be requested here become the final result instead of being followed
                boolean cleartextBlocked = Build.VERSION.SDK_INT >= 28 && !UrlUtils.isHttps(redirectLocation);
                if (UrlUtils.isDeepLink(redirectLocation) || cleartextBlocked) {
                    this.result = redirectLocation;
                    return null;
                } else {
                    return redirectLocation;
                }
            } catch (URISyntaxException ignore) {
            }
        }
        return null;
    }

    private String followRedirects(String url, Context context) {
        this.redirectCount = 0;

        do {
            // Set before each request, so the result is the URL last requested unless
            // resolveRedirect replaced it with a target it would not follow.
            this.result = url;
            CookieHelper cookieHelper;

            try {
                // Failing to get the cookie helper only drops cookies for this hop; the request
                // still goes out.
                cookieHelper = CookieHelper.getInstance(context);
            } catch (Throwable errorThrowable) {
                ThrowableExtension.printStackTrace(errorThrowable);
                cookieHelper = null;
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                connection.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                // Automatic redirects are off so that every hop passes through this loop, gets its
                // cookies and is counted.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("connection", "close");
                if (cookieHelper != null) {
                    cookieHelper.addCookies(connection);
                }

                this.responseCode = connection.getResponseCode();
                // For 403 and 404, getInputStream would throw, so the error stream is used. The
                // body is closed unread.
                InputStream inputStream = this.responseCode == 404 || this.responseCode == 403 ? connection.getErrorStream() : connection.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }

                // 200, 204, 403 and 404 end the chain and save the response cookies. 301, 302 and
                // 303 continue it. Any other status ends the chain with success still true.
                if (this.responseCode != 200 && this.responseCode != 204 && this.responseCode != 404 && this.responseCode != 403) {
                    if (this.responseCode == 302 || this.responseCode == 301 || this.responseCode == 303) {
                        ++this.redirectCount;
                        url = this.resolveRedirect(connection);
                    } else {
                        url = null;
                    }
                } else {
                    if (cookieHelper != null) {
                        Map<String, List<String>> headers = connection.getHeaderFields();
                        URI responseUri = URI.create(connection.getURL().toString());
                        cookieHelper.cookieManager.put(responseUri, headers);
                    }

                    url = null;
                }
            } catch (Throwable errorThrowable) {
                // Any exception ends the loop and marks failure. The result keeps the URL that was
                // being requested.
                this.success = false;
                this.error = errorThrowable.getMessage();
                new StringBuilder("stat request error: ").append(this.error);
                url = null;
            }

            if (connection != null) {
                connection.disconnect();
            }
        } while (url != null);

        return (String) this.result;
    }

    @Override
    protected final Object load(String url, Context context) {
        return followRedirects(url, context);
    }
}
