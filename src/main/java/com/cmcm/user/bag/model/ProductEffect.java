/*
 * Parses one effect entry from JSON into a type, a value and an optional URL list, and gives
 * bounds-checked access to those URLs.
 */
package com.cmcm.user.bag.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductEffect {
    private String name;
    public int type;

    public int effectOld = 0;

    public int effectValue;
    /**
     * Note: url可能为空串;
     */
    public ArrayList<String> urls;

    public static ProductEffect fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }

        ProductEffect effect = new ProductEffect();
        effect.name = json.optString("name");
        // A missing "type" becomes -100, and a missing "effect" becomes 0.
        effect.type = json.optInt("type", -100);
        effect.effectValue = json.optInt("effect", 0);

        // For types 15 and 3, the plain "effect" is kept in effectOld and "effectNew" replaces it
        // when present. For example, effect 10 with effectNew 12 gives effectOld 10 and
        // effectValue 12; without effectNew both are 10.
        if (effect.type == 15 || effect.type == 3) {
            effect.effectOld = effect.effectValue;
            effect.effectValue = json.optInt("effectNew", effect.effectValue);
        }

        JSONArray urls = json.optJSONArray("urls");
        // urls stays null when the array is missing or empty, which getUrl handles.
        if (urls != null && urls.length() > 0) {
            effect.urls = new ArrayList<String>();
            for (int i = 0; i < urls.length(); ++i) {
                effect.urls.add(urls.optString(i));
            }
        }

        return effect;
    }

    public final int getEffectValue() {
        return effectValue;
    }

    public final String getUrl(int index) {
        // Returns "" for a negative index, for no URLs, or for an index past the end, so it never
        // throws on a bad index.
        if (0 > index) {
            return "";
        } else if (urls == null || urls.isEmpty()) {
            return "";
        } else if (urls.size() <= index) {
            return "";
        } else{
            return urls.get(index);
        }
    }
}
