/*
 * "init" request whose data holds the given banners JSON and a version number of 20.
 */
package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitRequest extends JsonRequest {
    public InitRequest(JSONObject bannersJSON) throws JSONException {
        super("init");
        this.data.put("bannersJSON", bannersJSON);
        this.data.put("version", 20);
    }
}
