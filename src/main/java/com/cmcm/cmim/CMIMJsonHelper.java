package com.cmcm.cmim;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers of the IM layer: a flat key/value view of a JSON object, and model parsing.
 */
public class CMIMJsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * The top-level keys of a JSON object with their values as strings (nested objects and arrays
     * as their JSON text). Null when the text is not a JSON object.
     */
    public static Map<String, String> jsonToMap(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                map.put(key, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /** jsonToMap over UTF-8 bytes. */
    public static Map<String, String> parseToMap(byte[] json) {
        if (json == null) {
            return null;
        }
        return jsonToMap(new String(json, StandardCharsets.UTF_8));
    }

    /** The model the JSON text describes, or null when it does not parse. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
