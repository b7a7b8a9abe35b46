/*
 * GET request for new-task refresh data of a live video, sent with the video id as vid. Batching
 * is enabled and the message is built in the constructor. The reply's data object is read into a
 * NewTaskRefreshInfo holding the red count and last time.
 */
package com.torrovex.cmvideo.chat.request.param;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskLiveRefreshMessage extends SessionManager.BaseSessionHttpMsg2{
    private String videoId;
    public NewTaskLiveRefreshMessage(String videoId, AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        setCanBatch(true);
        this.videoId = videoId;
        build();
    }

    @Override
    public int onRawResultContent(String resultContent) {
        // Empty or null text returns 2 without calling setResultObject.
        if(TextUtils.isEmpty(resultContent)) {
            return 2;
        }

        try{
            JSONObject jo = new JSONObject(resultContent);
            // getJSONObject throws JSONException when data is missing or not an object. That ends
            // in the catch below, so the method returns 2 and sets no result.
            JSONObject dataJo = jo.getJSONObject("data");
            NewTaskRefreshInfo info = new NewTaskRefreshInfo();
            if(dataJo == null) {
                info = null;
            } else {
                // Missing keys default to 0. Example: {"data":{"red":3}} gives redCount 3,
                // lastTime 0 and code 1.
                info.redCount  = dataJo.optInt("red", 0);
                info.lastTime = dataJo.optInt("lasttime", 0);
            }
            if (info != null) {
                setResultObject(info);
                return 1;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/NewTask/live";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map params = new HashMap();
        params.put("vid", videoId);
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Result holder; both fields start at 0, which is also the value a reply without those keys
     * produces.
     */
    public static class NewTaskRefreshInfo{
        public int redCount = 0;
        public int lastTime = 0;
    }
}
