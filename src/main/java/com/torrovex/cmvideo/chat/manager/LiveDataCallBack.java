/*
 * Receives merged item configuration from LiveDataManager on the main thread. onStateChanged is
 * called only after a failed request, with whether retries were enabled.
 */
package com.torrovex.cmvideo.chat.manager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 根据服务端数据显示ItemView
 */
public interface LiveDataCallBack {
    /**
     * key -> jsonData，动态数据
     */
    void onDataLoaded(HashMap<String, JSONObject> keyJSONDatas, int source);

    void onIdDataLoaded(HashMap<Integer, JSONObject> idDatas);

    void onStateChanged(boolean succeed);
}
