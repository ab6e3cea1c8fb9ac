/*
 * "start" request. Its data gets the banner id under "format", the section index under
 * "orientation", and rotation set to false.
 */
package com.my.target;

import org.json.JSONException;

public final class StartRequest extends JsonRequest {
    public StartRequest(String bannerId, int sectionIndex) throws JSONException {
        super("start");
        this.data.put("format", bannerId);
        this.data.put("orientation", sectionIndex);
        this.data.put("rotation", false);
    }
}
