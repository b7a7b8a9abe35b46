/*
 * Posts a world message through /worldMessage/send, with the user id, content, video id and host
 * id passed through SignatureGen.sign to form the body. The constructor stores these and the
 * callback, then calls build(). onRawResultContent returns 1 with a Result of status and remaining
 * count stored, or 2 on an empty body, a missing data object or malformed JSON.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {

        public int status = 0;

        public int remain;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    private String userId;
    private String content;
    private String videoId;
    private String hostId;

    public WorldMessage(String id, String content, String videoId, String hostId, AsyncActionCallback callback) {
        super(false);
        this.userId = id;
        this.content = content;
        this.videoId = videoId;
        this.hostId = hostId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/worldMessage/send";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        // String concatenation turns a null id into the text "null", while the other three values
        // go in as given.
        params.put("id", "" + userId);
        params.put("content", content);
        params.put("vid", videoId);
        params.put("hostid", hostId);
        // The body is whatever SignatureGen.sign produces from these four parameters.
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            // data is required even when the top-level status is 688; without it getJSONObject
            // throws and the call returns 2.
            JSONObject data = jsonObject.getJSONObject("data");
            int status = jsonObject.optInt("status", 0);

            Result result = new Result();
            // Top-level 688 takes precedence: {"status":688,"data":{"status":1}} gives 688, while
            // {"status":1,"data":{"status":2}} gives 2, and a data object without status gives 0.
            if (status == 688) {
                result.status = status;
            } else {
                result.status = data.optInt("status", 0);
            }
            // remain defaults to 0 when data has no remain field.
            result.remain = data.optInt("remain");

            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

}
