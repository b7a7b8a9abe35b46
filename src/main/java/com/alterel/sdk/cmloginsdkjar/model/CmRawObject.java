package com.alterel.sdk.cmloginsdkjar.model;

import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.tortatra.propertydynimic.data.PropertyObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A login server answer: its result code "ret" and its "data" object, read through typed views.
 */
public class CmRawObject {

    private final JSONObject json;

    public CmRawObject(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public int getRet() {
        return json.optInt("ret", -1);
    }

    /**
     * The "data" object, to be cast to the view of the request's answer.
     */
    public PropertyObject getData() {
        JSONObject data = json.optJSONObject("data");
        return PropertyObjectFactory.create(data == null ? new JSONObject() : data, PropertyObject.class);
    }

    /**
     * The top-level fields of the answer, by name.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
