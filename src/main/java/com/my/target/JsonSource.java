/*
 * Contract for objects that can hand out their JSON representation.
 */
package com.my.target;

import org.json.JSONObject;

public interface JsonSource {
    JSONObject getJson();
}
