/*
 * Turns a JSON response body into a map of the entries under its top-level "d" object, keeping
 * only that object's keys and never throwing.
 */
package app.selralia.network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class JsonResponseParser {

    public static Map parseResponse(String jsonString) {
        Map result = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getJSONObject throws when "d" is absent or is not an object, so such bodies yield an
            // empty map.
            JSONObject dObject = jsonObject.getJSONObject("d");

            Iterator<String> keysIterator = dObject.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                // Values stay as org.json produced them, so a nested object stays a JSONObject and
                // a small whole number becomes an Integer, which the callers' casts depend on.
                Object value = dObject.get(key);

                result.put(key, value);
            }
        } catch (Exception e) {
            // Any failure, including null or malformed input, is only printed, and the caller gets
            // whatever was collected, usually an empty map.
            e.printStackTrace();
        }

        return result;
    }
}
