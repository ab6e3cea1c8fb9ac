/*
 * Turns a response string into a JSONObject for subclass parsers, accepting only objects whose
 * "version" field has major number 2. Subclasses implement parse, which gets the raw string with
 * section, placement and context.
 */
package com.my.target;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T extends StatSource> {
    protected static JSONObject parseJson(String json) {
        JSONObject result = null;
        if (json != null) {
            json = json.trim();
        }
        // Null or blank input, malformed JSON and a wrong version all yield null, so callers see
        // one null result for every failure.
        if (json != null && !"".equals(json)) {
            try {
                result = new JSONObject(json);
                if (!isVersion2(result)) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    private static boolean isVersion2(JSONObject json) {
        try {
            String version = json.getString("version");
            // Only the part before the first dot counts: "2.1" gives 2 and passes, while "2" with
            // no dot, or ".5", fails because i must be above 0.
            int i = version.indexOf(".");
            if (i > 0) {
                String versionString = version.substring(0, i);
                try {
                    return Integer.parseInt(versionString, 10) == 2;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        } catch (JSONException e2) {
        }
        return false;
    }

    public abstract T parse(String str, AdSection adSection, T t, AdPlacement adPlacement, Context context);
}
