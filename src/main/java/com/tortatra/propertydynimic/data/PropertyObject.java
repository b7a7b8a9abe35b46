package com.tortatra.propertydynimic.data;

import org.json.JSONObject;

/**
 * A typed view over a JSON object. Each accessor access_NAME(value, mode) reads the field NAME
 * when mode is 1 (value is the default) and writes value into it when mode is 2.
 */
public interface PropertyObject {

    <T extends PropertyObject> T cast(Class<T> clazz);

    JSONObject getInnerJSONObject();
}
