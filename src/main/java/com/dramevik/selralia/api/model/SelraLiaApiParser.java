/*
 * Copies the top-level fields of the JSON object under key "d" into a map. When the body is not
 * JSON or has no "d" object, it returns an empty map instead of throwing.
 */
package com.dramevik.selralia.api.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class SelraLiaApiParser {
    SelraLiaApiParser() {
    }

    public static Map<String, Object> parseResponse(String responseBody) {
        HashMap result = new HashMap();

        try {
            JSONObject data = (new JSONObject(responseBody)).getJSONObject("d");
            Iterator keys = data.keys();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                result.put(key, data.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
