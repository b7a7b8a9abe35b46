/*
 * Parsed skin theme built from JSON: timestamp, theme name, image host, and lists of named colors
 * and text sizes. parseResponse reads these fields from a nested "data" object and also reads
 * status, while parse reads them from the top level without status. Both return null for empty
 * input or for any JSON error, including a single list entry that lacks Key or Value, so a result
 * is all-or-nothing.
 */
package com.cmcm.skinengine.entity;

import android.text.TextUtils;

import com.cmcm.live.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinEntity {
    public int status;
    public long timestamp;
    public String themeName;
    public String imgHostName;
    /**
     * Each value is the color text as a String, e.g. "#FF112233". Lookups in SkinManager and
     * SkinBackgroundHelper take the first entry whose key matches, so later duplicates are
     * ignored.
     */
    public List<RecourceObject> colors;
    /**
     * Each value is a Double read from the JSON Value field, so an integer 14 in the JSON becomes
     * 14.0.
     */
    public List<RecourceObject> textSizes;

    public static SkinEntity parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject skinJO = new JSONObject(json);
                SkinEntity skinEntity = new SkinEntity();
                // Both lists are created before parsing, so a successful result never has null
                // lists, only possibly empty ones.
                skinEntity.colors = new ArrayList<>();
                skinEntity.textSizes = new ArrayList<>();
                // getJSONObject throws when "data" is missing or is not an object, which lands in
                // the catch and yields null.
                JSONObject dataJO = skinJO.getJSONObject("data");
                // The opt calls supply defaults instead of throwing: 0 for a missing status or
                // timestamp, and an empty string for missing names.
                skinEntity.status = dataJO.optInt("status");
                skinEntity.timestamp = dataJO.optLong("timestamp", 0L);
                skinEntity.themeName = dataJO.optString("theme_name");
                skinEntity.imgHostName = dataJO.optString("img_host_name");

                JSONArray colors = dataJO.optJSONArray("colors");
                int i;
                if (colors != null && colors.length() > 0) {
                    for (i = 0; i < colors.length(); ++i) {
                        JSONObject colorObject = colors.getJSONObject(i);
                        // getString throws on a missing Key or Value, which discards the whole
                        // entity rather than skipping the entry.
                        String key = colorObject.getString("Key");
                        String value = colorObject.getString("Value");
                        skinEntity.colors.add(new RecourceObject(key, value));
                    }
                }


                JSONArray textsizes = dataJO.optJSONArray("textsize");
                if (textsizes != null && textsizes.length() > 0) {
                    for (i = 0; i < textsizes.length(); ++i) {
                        JSONObject textsizesObject = textsizes.getJSONObject(i);
                        String key = textsizesObject.getString("Key");
                        // getDouble also accepts numeric strings such as "14"; a non-numeric value
                        // fails the whole parse.
                        double value = textsizesObject.getDouble("Value");
                        skinEntity.textSizes.add(new RecourceObject(key, value));
                    }
                }

                return skinEntity;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.noOp();
                return null;
            }
        }
    }

    public static SkinEntity parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject skinJO = new JSONObject(json);
                SkinEntity skinEntity = new SkinEntity();
                skinEntity.colors = new ArrayList<>();
                skinEntity.textSizes = new ArrayList<>();
                // Reads the same fields as parseResponse but from the top-level object, so status
                // stays at its default of 0.
                skinEntity.timestamp = skinJO.optLong("timestamp", 0L);
                skinEntity.themeName = skinJO.optString("theme_name");
                skinEntity.imgHostName = skinJO.optString("img_host_name");

                JSONArray resourceArray = skinJO.optJSONArray("colors");
                int i;
                if (resourceArray != null && resourceArray.length() > 0) {
                    for (i = 0; i < resourceArray.length(); ++i) {
                        JSONObject resourceObject = resourceArray.getJSONObject(i);
                        String key = resourceObject.getString("Key");
                        String value = resourceObject.getString("Value");
                        skinEntity.colors.add(new RecourceObject(key, value));
                    }
                }


                resourceArray = skinJO.optJSONArray("textsize");
                if (resourceArray != null && resourceArray.length() > 0) {
                    for (i = 0; i < resourceArray.length(); ++i) {
                        JSONObject resourceObject = resourceArray.getJSONObject(i);
                        String key = resourceObject.getString("Key");
                        double value = resourceObject.getDouble("Value");
                        skinEntity.textSizes.add(new RecourceObject(key, value));
                    }
                }

                return skinEntity;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.noOp();
                return null;
            }
        }
    }

    public final boolean hasThemeName() {
        // False for both a null and an empty theme name; the parsers store an empty string when
        // theme_name is absent.
        return !TextUtils.isEmpty(themeName);
    }

    public static class RecourceObject {
        public String key;
        /**
         * Declared as Object so one type can hold String colors and Double text sizes; callers
         * convert it with toString.
         */
        public Object value;

        public RecourceObject(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
