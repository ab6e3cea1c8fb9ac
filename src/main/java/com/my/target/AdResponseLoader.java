/*
 * Fetches an ad response body over HTTP and reports it through the Loader result, success and
 * error fields. Loader.execute resets those fields and calls load, which hands the URL to
 * fetchResponse. Callers then read getResult, isSuccess and getError.
 */
package com.my.target;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public final class AdResponseLoader extends Loader {
    private String fetchResponse(String url) {
        HttpURLConnection connection = null;
        // Resets here as well, so a direct call also starts from a null result and success true.
        this.result = null;
        this.success = true;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("connection", "close");
            connection.connect();
            this.responseCode = connection.getResponseCode();

            // A 200 body is read line by line. readLine drops line terminators, so a body of "a",
            // newline, "b" comes back as "ab".
            if (this.responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
                StringBuilder responseBuilder = new StringBuilder();

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        reader.close();
                        this.result = responseBuilder.toString();
                        break;
                    }

                    responseBuilder.append(line);
                }
            } else if (this.responseCode != 204) {
                this.success = false;
                this.error = "ad request error: response code " + this.responseCode;
            }
        } catch (Throwable errorMessage) {
            this.success = false;
            this.error = errorMessage.getMessage();
            new StringBuilder("ad request error: ").append(this.error);
        }

        // The connection stays null if opening the URL threw, hence the check.
        if (connection != null) {
            connection.disconnect();
        }

        return (String) this.result;
    }

    @Override
    protected final Object load(String url, Context context) {
        return fetchResponse(url);
    }
}
