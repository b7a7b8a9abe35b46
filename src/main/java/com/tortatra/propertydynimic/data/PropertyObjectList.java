/*
 * A List that can be recast as a list of another PropertyObject subtype and that yields a
 * JSONArray.
 */
package com.tortatra.propertydynimic.data;

import java.util.List;

import org.json.JSONArray;

public interface PropertyObjectList<T> extends List<T>
{
    <U extends PropertyObject> PropertyObjectList<U> castToListOf(Class<U> clazz);

    JSONArray getInnerJSONArray();

}
