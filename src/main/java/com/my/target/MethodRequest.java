/*
 * Request for any given method name, with an empty data object.
 */
package com.my.target;

import org.json.JSONException;

public final class MethodRequest extends JsonRequest {
    public MethodRequest(String method) throws JSONException {
        super(method);
    }
}
