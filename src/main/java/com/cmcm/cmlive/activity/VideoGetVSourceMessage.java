/*
 * A session HTTP request that asks the API for a video's source by id. The constructor stores the
 * id and callback, then builds the request. The URL is the API base plus /live/getVsource, the id
 * is sent as the videoid query parameter, and there is no POST body. The raw reply is parsed into
 * a Result holding videosource. The method returns 1 on success and 2 for an empty or unparsable
 * reply.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoGetVSourceMessage extends
        SessionManager.BaseSessionHttpMsg2 {

    public static class Result {

        public String videoSource;

        public Result() {
        }
    }

    private String videoId;

    public VideoGetVSourceMessage(String s, AsyncActionCallback asyncactioncallback) {
        super(true);
        // videoId and the callback are assigned before build is called.
        videoId = s;
        setCallback(asyncactioncallback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return (new StringBuilder())
                .append(ServerAddressUtils.getApiBaseUrl())
                .append("/live/getVsource")
                .toString();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put("videoid", videoId);
        return hashmap;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * A reply such as {"data":{"videosource":"v"}} stores a Result whose videoSource is v and
     * returns 1. An empty body, bad JSON, or a reply with no data object returns 2.
     */
    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s))
            return 2;
        JSONObject jsonobject;
        try {
            jsonobject = (new JSONObject(s)).getJSONObject("data");
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            return 2;
        }
        Result resultMsg = null;
        resultMsg = new Result();
        if (jsonobject == null)
            resultMsg = null;
        else
            resultMsg.videoSource = jsonobject.optString("videosource");
        if (resultMsg != null) {
            setResultObject(resultMsg);
            return 1;
        } else {
            return 2;
        }
    }
}
