/*
 * Sends a signed heartbeat for a video to the videoheartbeat endpoint. The user and video ids go
 * as query parameters, and the body is a signature of an empty map. A response succeeds only when
 * it parses and handleResponse accepts it, and its data object then goes to onData. Any other
 * result code reaches onFail through the callback set in the constructor, and results and errors
 * are logged with KewlLiveLogger.
 */
package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class HeartBeatMessage extends SessionManager.BaseSessionHttpMsg2 {

    String videoId;
    String userId;
    IHeartBeatMessageCallback callback;

    public HeartBeatMessage(String videoId, String userId, IHeartBeatMessageCallback callback) {
        super(true);
        this.videoId = videoId;
        this.userId = userId;
        this.callback = callback;
        setCallback(new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
                // Result 1 is success. Any other code, such as the 2 from onRawResultContent, goes
                // to onFail when a callback exists.
                if (!(i == 1 || HeartBeatMessage.this.callback == null)) {
                    HeartBeatMessage.this.callback.onFail(i, obj);
                }
                KewlLiveLogger.log("heart result: " + i + ", vid : " + HeartBeatMessage.this.videoId);
            }
        });
        build();
    }

    private boolean handleResponse(JSONObject jSONObject) {
        try {
            // A non-200 status, or a missing status or data field, counts as failure.
            if (jSONObject.getInt("status") == 200) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                if (!(jSONObject2 == null || this.callback == null)) {
                    this.callback.onData(jSONObject2);
                }
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            KewlLiveLogger.log("heart error", e);
            return false;
        }
    }

    @Override
    public final void onError(Exception exc) {
        KewlLiveLogger.log("heart error", exc);
    }

    @Override
    public final String getBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerAddressUtils.getApiBaseUrl());
        sb.append("/live/videoheartbeat");
        return sb.toString();
    }

    @Override
    public final Map<String, String> getGetTextParam() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The userid is read from AccountManager each time the parameters are built; the
        // constructor's userId does not feed this map.
        hashMap.put("userid", AccountManager.getInstance().getUserId());
        hashMap.put("videoid", this.videoId);
        return hashMap;
    }

    @Override
    public final String getPostTextParam() {
        return SignatureGen.sign(new HashMap());
    }

    @Override
    public final int onRawResultContent(String content) {
        try {
            // Malformed JSON and a rejected response both map to result 2.
            if (handleResponse(new JSONObject(content))) {
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public interface IHeartBeatMessageCallback {
        void onData(JSONObject jSONObject);

        void onFail(int result, Object obj);
    }
}
