/*
 * GET request for a video's live status, sent with the video id as the videoid query parameter.
 * The reply's data field is read as a string and turned into an Integer, which becomes the result
 * object.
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

public class LiveStatusMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    public LiveStatusMessage(String videoId, AsyncActionCallback callback) {
        super(false);
        this.videoId = videoId;
        setCallback(callback);
        build();
    }

    @Override
    public int onRawResultContent(String resultContent) {
        // status stays null and isOk stays false unless parsing succeeds fully. Empty text,
        // malformed JSON, a missing data key or non-numeric text all give a null result with code
        // 2.
        Integer status = null;
        boolean isOk = false;

        if (!TextUtils.isEmpty(resultContent)) {
            try {
                JSONObject json = new JSONObject(resultContent);
                // Example: {"data":"3"} gives Integer 3 and code 1. {"data":"live"} throws
                // NumberFormatException, which leaves status null and the code at 2.
                status = Integer.valueOf(json.getString("data"));
                isOk = true;
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }
        }

        this.setResultObject(status);
        return isOk ? 1 : 2;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/getVideoStatus";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map params = new HashMap();
        params.put("videoid", videoId);
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
