/*
 * Builds a JSON envelope with a method name and a data object. Subclasses fill data after calling
 * super, and getJson returns the whole envelope.
 */
package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest implements JsonSource {
    private final JSONObject envelope = new JSONObject();
    private final String method;
    JSONObject data = new JSONObject();

    public JsonRequest(String method) throws JSONException {
        this.method = method;
        this.envelope.put("method", method);
        // The data object is stored by reference, so later puts into data show up in getJson.
        // Assigning a new object to data afterwards would not.
        this.envelope.put("data", this.data);
    }

    @Override
    public final JSONObject getJson() {
        return this.envelope;
    }
}
