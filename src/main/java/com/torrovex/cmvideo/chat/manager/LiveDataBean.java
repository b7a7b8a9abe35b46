/*
 * Result of one request, holding item configs keyed by string name and by integer type id.
 */
package com.torrovex.cmvideo.chat.manager;

import java.util.HashMap;

import org.json.JSONObject;

public class LiveDataBean {
    public HashMap<String, JSONObject> dataByName = new HashMap<>();
    public HashMap<Integer, JSONObject> dataById = new HashMap<>();
}
