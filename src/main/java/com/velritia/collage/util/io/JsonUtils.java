package com.velritia.collage.util.io;

import org.json.JSONObject;

/**
 * Reads a JSON field without checked exceptions: a missing field gives null, 0 or "".
 */
public class JsonUtils {

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }
}
